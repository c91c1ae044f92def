/*
 * A stored barcode: a name, a BarcodeFormat and the encoded content text.
 */
package com.zalvivan.shoployal.bo;

import com.google.zxing.BarcodeFormat;

public class WalletItem {

    public String name;
    public BarcodeFormat barcodeFormat;
    public String content;

    /**
     * Compares content only. The result is false whenever either content is null or the argument
     * is null, so an item with null content is not even equal to itself.
     */
    @Override
    public boolean equals(Object object)
    {
        boolean isSame = false;

        if (content == null){
            return false;
        }

        if (object == null){
            return false;
        }

        if (((WalletItem)object).content == null){
            return false;
        }

        isSame = content.equals(((WalletItem)object).content);
        return isSame;
    }
}
