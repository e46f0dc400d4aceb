/*
 * Receives each service record found by a Bluetooth search and the end of that search;
 * ClientCanvas implements it.
 */
package unnamed;

import javax.bluetooth.ServiceRecord;

public interface ServiceListener
{
    public void onServiceFound(ServiceRecord service);
    public void onSearchDone();
}
