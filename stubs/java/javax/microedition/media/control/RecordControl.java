/*
 * Stand-in for the JSR-135 RecordControl interface, which MicroEmulator 2.0.4 lacks: only the
 * members AudioPlayer calls. Manager's capture player implements it.
 */
package javax.microedition.media.control;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.media.Control;

/**
 * Only five of JSR-135 RecordControl's methods.
 */
public interface RecordControl extends Control {

    void setRecordStream(OutputStream stream);

    void startRecord();

    void stopRecord();

    void commit() throws IOException;

    void reset() throws IOException;
}
