/*
 * The profile the app fills and sends: apart from id, each field has only a setter, so callers set
 * it field by field and Jackson writes the private fields out through field visibility ANY. Any
 * field left unset stays null.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import java.util.Date;

/**
 * The user's profile at the API; the id is the user id.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class UserProfile {
    private String id;
    private String advertisingIdentifier;
    private String purchaseReceiptId;
    private Date purchaseExpirationDate;
    private String referrer;
    private String phoneCarrier;
    private String phoneNumber;

    public String getId() {
        return id;
    }

    /**
     * The id is the only field that can be read back from the object, through getId.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setAdvertisingIdentifier(String advertisingIdentifier) {
        this.advertisingIdentifier = advertisingIdentifier;
    }

    public void setPurchaseReceiptId(String purchaseReceiptId) {
        this.purchaseReceiptId = purchaseReceiptId;
    }

    public void setPurchaseExpirationDate(Date purchaseExpirationDate) {
        this.purchaseExpirationDate = purchaseExpirationDate;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public void setPhoneCarrier(String phoneCarrier) {
        this.phoneCarrier = phoneCarrier;
    }

    /**
     * Phone number, carrier and referrer are stored as given; nothing here formats or checks them.
     */
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
