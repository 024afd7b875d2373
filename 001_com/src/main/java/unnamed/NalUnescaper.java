/*
 * Compacts buffer in place starting at index maxLength and returns how many bytes remain of the
 * limit bytes scanned.
 */
package unnamed;

public final class NalUnescaper
{
    // Removes emulation prevention bytes (0x03 after two zero bytes) in place.
    public static int unescape(byte[] buffer, int maxLength, int limit)
    {
        int bytesWritten = 0;
        int zeroRun = 0;

        for (int inputPos = 0; inputPos < limit; inputPos++)
        {
            // Example: 00 00 03 01 with limit 4 shifts 01 over the 03 and returns 3. Resetting
            // zeroRun stops a following zero from completing a new run.
            if (zeroRun == 2 && buffer[bytesWritten + maxLength] == 3)
            {
                System.arraycopy(buffer, maxLength + bytesWritten + 1,
                        buffer, maxLength + bytesWritten,
                        limit - inputPos - 1);
                zeroRun = 0;
                if (++inputPos == limit)
                {
                    break;      // the escape byte was the last one
                }
            }

            if (buffer[maxLength + bytesWritten] == 0)
            {
                zeroRun++;
            }
            else
            {
                zeroRun = 0;
            }

            bytesWritten++;
        }

        return bytesWritten;
    }
}
