/*
 * Describes one in-app purchase event and turns it into the JSON payload of a payment report.
 * Three constructors feed the same validating one: from an LASProduct, from explicit values, or
 * from a Google Play SKU JSON object. toJson combines the stored purchase fields with
 * installation, user, device and app details that it reads from other classes at call time.
 */
package com.teltavo;

import android.text.TextUtils;

import com.teltavo.utils.DeviceInfo;
import com.teltavo.utils.LASUtils;
import com.teltavo.utils.ManifestInfo;
import com.teltavo.utils.Validator;

import java.math.BigDecimal;
import java.util.Date;

import org.json.JSONObject;

public class LASPayment {

    public static final String PAYSOURCE_GOOGLE_PLAY = "google_play";
    public static final String PAYSOURCE_AMAZON_STORE = "amazon_store";
    public static final String PAYSOURCE_ALIPAY = "alipay";
    public static final String PAYSOURCE_PALPAY = "palpay";

    private String productId;
    private String type;
    private long amount;
    private String currency;
    private String sessionId;
    private String paySource;
    private Status status;
    private String title;
    private String description;


    /**
     * Each status is sent as its numeric string code, obtained through get.
     */
    public static enum Status {
        BILLING_REQUEST_START("0"),
        BILLING_RESPONSE_RESULT_USER_CANCELED("1"),
        BILLING_RESPONSE_RESULT_ERROR("2"),
        BILLING_RESPONSE_RESULT_OK("3");

        private String code;
        private Status(String code){
            this.code = code;
        }

        public String get(){
            return code;
        }
    }

    /**
     * The no-argument constructor skips validation and leaves every field null or zero.
     */
    public LASPayment() {
    }

    public LASPayment(LASProduct product, Status status, String paySource, String sessionId){
        this(product.getProductId(), product.getType(), product.getTitle(), product.getDescription(), status, product.getPriceAmount(), product.getPriceCurrency(), sessionId, paySource);
    }

    public LASPayment(String productId, String type, String title, String description, Status status, long amount, String currency, String sessionId, String paySource){
        // Currency, pay source, type and product id must be non-null, and the amount must be zero
        // or more; title, description, session id and status are not checked.
        Validator.assertNotNull(currency, "currency");
        Validator.assertNotNull(paySource, "paySource");
        Validator.assertNotNull(type, "type");
        Validator.assertNotNull(productId, "productId");
        Validator.assertIsPositiveNumberOrZero(amount, "amount");
        this.productId = productId;
        this.type = type;
        this.title = title;
        this.description = description;
        this.amount = amount;
        this.currency = currency;
        this.sessionId = sessionId;
        this.paySource = paySource;
        this.status = status;
    }

    /**
     * 由Google Play回调传递的JSONSku对象构造LASPayment
     */
    public LASPayment(Status status, JSONObject sku, String sessionId, String paySource){
        // optString yields "" for a missing key and optLong yields 0, so a SKU lacking fields
        // still passes validation with empty strings and a zero amount. The micros value is stored
        // as the amount without conversion.
        this(
                sku.optString("productId"),
                sku.optString("type"),
                sku.optString("title"),
                sku.optString("description"),
                status,
                sku.optLong("price_amount_micros"),
                sku.optString("price_currency_code"),
                sessionId,
                paySource
        );
    }

    JSONObject toJson() {
        JSONObject payJSON = new JSONObject();
        try {
            payJSON.put("os", "android");
            payJSON.put("productId", productId);
            payJSON.put("type", type);
            payJSON.put("priceAmount", amount);
            payJSON.put("priceCurrency", currency);
            payJSON.put("title", title);
            payJSON.put("description", description);
            payJSON.put("status", status.get());
            payJSON.put("installationId", LASInstallation.currentInstallationId());
            payJSON.put("appId", LASConfig.getAppId());
            // userId is added only when the current user id is non-empty.
            String userId = LASUser.getCurrentObjectId();
            if(!TextUtils.isEmpty(userId)){
                payJSON.put("userId", userId);
            }
            payJSON.put("national", DeviceInfo.getNational());
            Date date = LASInstallation.getCurrentCreatedAt();
            if(date != null) {
                // The creation time is sent in whole seconds, or as 0 when it is unknown.
                payJSON.put("userCreateTime", millisToSeconds(date.getTime()));
            } else {
                payJSON.put("userCreateTime", 0);
            }
            if(sessionId != null) {
                payJSON.put("sessionId", sessionId);
            }
            payJSON.put("channel", LASInstallation.getCurrentDownloadChannel());
            payJSON.put("language", DeviceInfo.getLanguage());
            payJSON.put("paySource", paySource);
            payJSON.put("appVersion", ManifestInfo.getAppVersion(LASConfig.getApplicationContext()));
            payJSON.put("uuid", LASUtils.getUUID());
        } catch (Exception exception) {
        }
        // If any put or lookup above throws, the exception is dropped and the partly filled object
        // is returned.
        return payJSON;
    }

    // divides by 1000 (rounding mode 2 = ROUND_CEILING)
    private long millisToSeconds(long millis) {
        // For example, 1500 ms gives 2, 1000 gives 1 and 1001 gives 2, because the dividend's
        // scale of zero makes the quotient a whole number rounded up.
        return new BigDecimal(millis).divide(new BigDecimal(1000.0), BigDecimal.ROUND_CEILING).longValue();
    }

}
