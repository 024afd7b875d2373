/*
 * Prints each message as one line on standard output.
 */
package unnamed;

public final class Log
{
    public static void log(String msg)
    {
        System.out.println(msg);
    }
}
