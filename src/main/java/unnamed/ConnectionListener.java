/*
 * Callback for an accepted L2CAP connection; ServerCanvas implements it to start the game.
 */
package unnamed;

import javax.bluetooth.L2CAPConnection;

public interface ConnectionListener
{
    public void onConnection(L2CAPConnection con);
}
