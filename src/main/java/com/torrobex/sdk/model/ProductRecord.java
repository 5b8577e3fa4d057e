/*
 * Holds one product in a category: display text, images, price, points, remaining count and
 * expiration time. Products sort by ascending price. Only the remaining count and the expiration
 * time can change after construction.
 */
package com.torrobex.sdk.model;

public class ProductRecord implements Comparable<ProductRecord> {
    /**
     * The fields have package access, so classes in this package can bypass the getters and
     * setters.
     */
    int             mCategoryID;
    int             mProductID;
    String          mName;
    String          mIcon;
    String          mImage;
    int             mPrice;
    int             mPoints;
    String          mContent;
    String          mDetail;
    int             mRemainingCount;
    int             mExpirationTime;
    
    /**
     * The argument order matters, since there are several adjacent ints and Strings of the same
     * type. For example, swapping price and points compiles but stores each value in the other
     * field.
     */
    public ProductRecord(int categoryID, int productID, String name, String icon, String image,
            int price, int points, String content, String detail, int remainigCount, int expirationTime) {
            mCategoryID = categoryID;
            mProductID = productID;
            mName = name;
            mIcon = icon;
            mImage = image;
            mPrice = price;
            mPoints = points;
            mContent = content;
            mDetail = detail;
            mRemainingCount = remainigCount;
            mExpirationTime = expirationTime;
    }
    
    public int getCategoryID() {
        return mCategoryID;
    }
    
    public int getProductID() {
        return mProductID;
    }
    
    public String getName() {
            return mName;
    }
    
    public String getIcon() {
        return mIcon;
    }
    
    public String getImage() {
            return mImage;
    }
    
    public int getPrice() {
            return mPrice;
    }
    
    public int getPoints() {
        return mPoints;
    }
    
    public String getContent() {
            return mContent;
    }
    
    public String getDetail() {
            return mDetail;
    }
    
    public int getRemainingCount() {
        return mRemainingCount;
    }
    
    public int getExpirationTime() {
        return mExpirationTime;
    }
    
    /**
     * Sorts by ascending price only, and points never affect the order. Prices 50 and 80 give -30,
     * so the product priced 50 comes first. Equal prices tie at 0.
     */
    public int compareTo(ProductRecord rhs) {
        return mPrice - rhs.mPrice;
    }
    
    /**
     * One of only two mutators. Changing this does not affect ordering, because compareTo uses
     * price alone.
     */
    public void setRemainingCount(int count) {
        mRemainingCount = count;
    }
    
    /**
     * Replaces the stored expiration time. Like the remaining count, it plays no part in ordering.
     */
    public void setExpirationTime(int time){
        mExpirationTime = time;
    }
}
