/*
 * Holds data bound from JSON keys such as auctionStartTime, auctionEndTime, inviteTime and
 * topPrice. Each private field is tied to a key by a JSONField annotation, and the key often
 * differs from the Java name: guestName feeds name and inviteTime feeds date. All fields are boxed
 * types, so each can hold null and must be checked before unboxing. It is Serializable with a
 * fixed version id.
 */
package com.evsavia.appointment.model;

import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

import java.io.Serializable;

@JSONEntity
public class Bidder implements Serializable {
    /**
     * A fixed id keeps serialized instances readable while the field layout stays compatible.
     */
    private static final long serialVersionUID = 1L;

    @JSONField(name = "id", type = JSONField.TYPE_INTEGER)
    private Integer id;

    @JSONField(name = "title", type = JSONField.TYPE_STRING)
    private String title;

    @JSONField(name = "guestName", type = JSONField.TYPE_STRING)
    private String name;

    /**
     * auctionStartTime and auctionEndTime are read as longs into dateStart and dateEnd; this class
     * sets no time unit.
     */
    @JSONField(name = "auctionStartTime", type = JSONField.TYPE_LONG)
    private Long dateStart;

    @JSONField(name = "auctionEndTime", type = JSONField.TYPE_LONG)
    private Long dateEnd;

    /**
     * Status values arrive as plain strings, and nothing here checks them against a fixed set.
     */
    @JSONField(name = "auctionStatus", type = JSONField.TYPE_STRING)
    private String bidderStatus;

    @JSONField(name = "inviteTime", type = JSONField.TYPE_LONG)
    private Long date;

    @JSONField(name = "inviteAddress", type = JSONField.TYPE_STRING)
    private String address;

    @JSONField(name = "resultStatus", type = JSONField.TYPE_STRING)
    private String bidderStatusResult;

    /**
     * coverOne feeds imageFace and coverTwo feeds imageFace1.
     */
    @JSONField(name = "coverOne", type = JSONField.TYPE_STRING)
    private String imageFace;

    @JSONField(name = "coverTwo", type = JSONField.TYPE_STRING)
    private String imageFace1;

    /**
     * topPrice is read as a double, so it can carry floating-point rounding.
     */
    @JSONField(name = "topPrice", type = JSONField.TYPE_DOUBLE)
    private Double price;

    /**
     * Only the key is given here, unlike the other fields, so the value type is left to the
     * serializer's default.
     */
    @JSONField("shortContent")
    private String shareDescription;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getDateStart() {
        return dateStart;
    }

    public void setDateStart(Long dateStart) {
        this.dateStart = dateStart;
    }

    public Long getDateEnd() {
        return dateEnd;
    }

    public void setDateEnd(Long dateEnd) {
        this.dateEnd = dateEnd;
    }

    public String getBidderStatus() {
        return bidderStatus;
    }

    public void setBidderStatus(String bidderStatus) {
        this.bidderStatus = bidderStatus;
    }

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBidderStatusResult() {
        return bidderStatusResult;
    }

    public void setBidderStatusResult(String bidderStatusResult) {
        this.bidderStatusResult = bidderStatusResult;
    }

    public String getImageFace() {
        return imageFace;
    }

    public void setImageFace(String imageFace) {
        this.imageFace = imageFace;
    }

    public String getImageFace1() {
        return imageFace1;
    }

    public void setImageFace1(String imageFace1) {
        this.imageFace1 = imageFace1;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public String getShareDescription() {
        return shareDescription;
    }

    public void setShareDescription(String shareDescription) {
        this.shareDescription = shareDescription;
    }
}
