package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Inflates a gzip-encoded HTTP body (HttpClient asks for gzip). getBytesRead counts the
 * compressed bytes taken from the network, for the traffic totals.
 */
public class DecodingInputStream extends GZIPInputStream {
    public DecodingInputStream(InputStream in, int bufferSize, int format, boolean nowrap) throws IOException {
        super(in, bufferSize);
    }

    /**
     * Counts the compressed bytes the inflater consumed; the gzip header is read outside it.
     */
    public long getBytesRead() {
        return inf.getBytesRead();
    }
}
