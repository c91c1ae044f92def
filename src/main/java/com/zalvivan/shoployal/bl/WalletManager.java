/*
 * Stores the wallet list as one Gson JSON array in shared preferences. Every change reads the
 * whole list, modifies it and writes the whole list back, so the stored string is the only copy of
 * the state.
 */
package com.zalvivan.shoployal.bl;

import com.zalvivan.shoployal.bc.SharedPreferencesConnector;
import com.zalvivan.shoployal.bo.WalletItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class WalletManager {

    private static final String PREFERENCE_WALLETLIST = "walletlistPreference";

    private static WalletManager ourInstance = new WalletManager();

    public static WalletManager getInstance() {
        return ourInstance;
    }

    private WalletManager() {
    }

    public List<WalletItem> getWalletlist() {
        // A missing key yields "[]", so the first read returns an empty, mutable ArrayList rather
        // than null.
        String json = SharedPreferencesConnector.getInstance().getString(PREFERENCE_WALLETLIST, "[]");

        Type listType = new TypeToken<ArrayList<WalletItem>>() {
        }.getType();

        return new Gson().fromJson(json, listType);
    }

    public void saveWalletlist(List<WalletItem> walletlist) {
        String json = new Gson().toJson(walletlist);
        SharedPreferencesConnector.getInstance().saveString(PREFERENCE_WALLETLIST, json);
    }

    public void addWalletItem(WalletItem walletItem) {
        List<WalletItem> walletlist = getWalletlist();
        walletlist.add(walletItem);
        saveWalletlist(walletlist);
    }

    public void deleteWalletItem(WalletItem walletItem) {
        List<WalletItem> walletlist = getWalletlist();
        // List.remove drops only the first item equal by WalletItem.equals. If nothing matches,
        // the unchanged list is written back.
        walletlist.remove(walletItem);
        saveWalletlist(walletlist);
    }
}
