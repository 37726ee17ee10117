/*
 * Reports upload progress as bytes written so far against a total.
 */
package unnamed;

public interface ProgressListener
{
    void onProgress(final boolean finished, final int sent, final int total);
}
