/*
 * Front for in-app purchases that forwards each call to a Google Play or Amazon delegate, chosen
 * once by storeTag in the constructor; only that delegate is created and the other stays null.
 * onIapStart reads the product IDs from the asset iap_items.xml and hands them to the delegate.
 * Lifecycle calls (resume, destroy, activity result) reach only the store that handles them, and
 * results come back through the IlsIapListener given to the constructor. A storeTag other than the
 * two constants leaves both delegates null, and the forwarding methods then do nothing.
 */
package com.bravavo.ilsalib.ilsabilling;

import android.content.Context;
import android.content.Intent;

import com.bravavo.ilsalib.ilsabilling.amazon.AmazonIapManager;
import com.bravavo.ilsalib.ilsabilling.google.GoogleIapManager;
import com.bravavo.ilsalib.ilsabilling.model.IlsIapItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class IlsIapManager {

    public static final int GOOGLE_PLAY = 1;
    public static final int AMAZON_STORE = 2;
    private GoogleIapManager googleIapManager;
    private AmazonIapManager amazonIapManager;
    private Context context;
    private List<String> skuList;
    /**
     * Fixed at construction; every forwarding method branches on it.
     */
    private int storeTag;

    public IlsIapManager(Context context, int storeTag, String publicKey, IlsIapListener iapListener) {
        this.context = context;
        this.storeTag = storeTag;
        if (storeTag == GOOGLE_PLAY) {
            googleIapManager = new GoogleIapManager(context, publicKey, iapListener);
        } else if (storeTag == AMAZON_STORE) {
            amazonIapManager = new AmazonIapManager(context, iapListener);
        }
    }

    public void setRecoverPurchasedListener(RecoverPurchasedListener purchasedListener) {
        // Only valid for a GOOGLE_PLAY instance, since the Google delegate exists only then.
        googleIapManager.setRecoverPurchasedListener(purchasedListener);
    }

    public void onIapStart() {
        // The list is reread on every call and kept for getSkuList; it is null if the asset could
        // not be opened or parsed.
        skuList = initSkuList();
        if (storeTag == GOOGLE_PLAY) {
            googleIapManager.initIabHelper(skuList);
        } else if (storeTag == AMAZON_STORE) {
            amazonIapManager.onAmazonStart(skuList);
        }
    }

    public void onIapResume() {
        if (storeTag == AMAZON_STORE) {
            amazonIapManager.onAmazonResume();
        }
    }

    public void onIapDestroy() {
        if (storeTag == GOOGLE_PLAY) {
            googleIapManager.onGoogleDestroy();
        }
    }

    public void onIapActivityResult(int requestCode, int resultCode, Intent data) {
        if (storeTag == GOOGLE_PLAY) {
            googleIapManager.onGoogleActivityResult(requestCode, resultCode, data);
        }
    }

    public void purchaseSku(int position) {
        if (storeTag == GOOGLE_PLAY) {
            googleIapManager.purchaseSku(position);
        } else if (storeTag == AMAZON_STORE) {
            amazonIapManager.purchaseSku(position);
        }
    }

    public void purchaseSku(String sku) {
        if (storeTag == GOOGLE_PLAY) {
            googleIapManager.purchaseSku(sku);
        } else if (storeTag == AMAZON_STORE) {
            amazonIapManager.purchaseSku(sku);
        }
    }

    private List<String> initSkuList() {
        XmlPullParser xmlPullParser;
        List<String> skuList;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            xmlPullParser = factory.newPullParser();
            // A missing asset raises IOException here, which makes the method return null.
            xmlPullParser.setInput(context.getResources().getAssets().open("iap_items.xml"), "UTF-8");
        } catch (XmlPullParserException e1) {
            e1.printStackTrace();
            return null;
        } catch (IOException e1) {
            e1.printStackTrace();
            return null;
        }

        skuList = new ArrayList<>();
        try {
            while (xmlPullParser.getEventType() != XmlPullParser.END_DOCUMENT) {
                // Collects the text of each <item> element in document order, e.g.
                // <items><item>a</item><item>b</item></items> yields ["a", "b"]; nesting depth is
                // not checked.
                if (xmlPullParser.getEventType() == XmlPullParser.START_TAG && xmlPullParser.getName().equals("item")) {
                    // nextText reads the element's text and leaves the parser on its end tag,
                    // which the next() below then steps past.
                    skuList.add(xmlPullParser.nextText());
                }
                xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            // An error part way through discards any IDs already read.
            skuList = null;
        } catch (IOException e) {
            e.printStackTrace();
            skuList = null;
        }
        return skuList;
    }

    public List<String> getSkuList() {
        // Null until onIapStart has run.
        return skuList;
    }

    public String getTransationDetail(IlsIapItem iapItem) {
        String res = null;
        if (storeTag == GOOGLE_PLAY) {
            // Picks the detail string for the active store; null for an unknown storeTag.
            res = iapItem.getGoogleTransactionDetail();
        } else if (storeTag == AMAZON_STORE) {
            res = iapItem.getAmazonTransactionDetail();
        }
        return res;
    }

    /**
     * Callbacks handed to the delegate, through which initialization, purchase outcomes and lack
     * of store support are reported.
     */
    public interface IlsIapListener {
        void initialSuccess(Map<String, String> itemPrices);

        void purchaseFailed();

        void purchaseSuccess(IlsIapItem iapItem);

        void notSupported();
    }

    public interface RecoverPurchasedListener {
        void purchasedBefore();
    }

}
