/*
 * Stand-in for the network SDK's obfuscated log switch anet.channel.n.a_2.
 */
package anet.channel.n;

public class a_2 {
    public static boolean enabled = true;

    public static void ah(boolean enable) {
        enabled = enable;
    }
}
