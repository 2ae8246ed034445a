/*
 * Contract to reload shown data, request fresh data and report a tab type.
 */
package net.bravatec.interace;

import net.bravatec.apis.Tab;

public interface OnRefreshListener {
    public void refreshData(int type, Object obj);

    public void requestData();

    public Tab.TabType getType();
}
