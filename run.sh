#!/bin/bash
# Starts the app on a phone in MicroEmulator's window, with the message and contact-sync server
# replacements (stubs/java/server) on 127.0.0.1 beside it.
#   ./run.sh [PHONE]   PHONE names the phone (default 1): each has its own stored state and
#                      contacts under target/phones/PHONE. A second ./run.sh 2 gives a second phone
#                      that talks to the same servers.
#   ./run.sh PHONE --device org/microemu/device/default/nokia.xml
#                      the same on a Nokia device (stubs/device), which shows the first-launch prompt.
set -e
cd "$(dirname "$0")"
mvn -q -B -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=runtime
CP=target/classes:$(cat target/classpath.txt)
free() { ! (exec 3<>/dev/tcp/127.0.0.1/$1) 2>/dev/null; }
PIDS=
trap 'kill $PIDS 2>/dev/null' EXIT
mkdir -p target/phones
if free 14000; then java -cp "$CP" server.MsgServer 14000 14080 target/phones/msgserver-accounts.txt & PIDS="$PIDS $!"; fi
if free 14090; then java -cp "$CP" server.SyncServer 14090 stubs/data/accounts.txt target/phones/syncserver-books.vcf & PIDS="$PIDS $!"; fi
PHONE=$PWD/target/phones/${1:-1}
shift || true
mkdir -p $PHONE
[ -f $PHONE/phone.vcf ] || cp stubs/data/phone.vcf $PHONE/phone.vcf
# Reflection must not generate its own accessor classes (Java does after 15 calls to one
# constructor): MicroEmulator's MIDlet class loader cannot define them, and the answer being
# decoded (JceInputStream.readObject) would be lost.
java -Duser.home=$PHONE -Dsun.reflect.inflationThreshold=2147483647 \
    -Dmsgserver.host=127.0.0.1 -Dmsgserver.port=14000 \
    -Dsync.server.url=http://127.0.0.1:14090/ -Dnet.probe.url=http://127.0.0.1:14090/ -Dnet.proxy.host=127.0.0.1 \
    -Dmicroedition.pim.version=1.0 -Dpim.contacts.file=$PHONE/phone.vcf \
    -Dcapture.audio.file=stubs/data/voice.amr \
    -cp "$CP:stubs/device" org.microemu.app.Main "$@" com.tencent.MainMidlet
