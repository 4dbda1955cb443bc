/*
 * Holds one catalogue product as the server sends it, filled from a JSONObject by fromJson, which
 * reads each key into its field through the matching setter. Fields are public and also have
 * setters, so either route changes the same state. Numbers default to 0 and strings to null, and
 * those defaults remain for any key that fromJson cannot read. Nested options are parsed into
 * ProductOption objects and kept in a LinkedList.
 */
package com.lantania.app.model;

import java.io.Serializable;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Product implements Serializable {
    public String productName = null;
    public String productOptionName = null;
    public String description = null;
    public String image = null;
    public String unit = null;
    public String size = null;
    public String type = null;
    public String price = null;
    public String discount = null;
    public String discountPrice = null;
    public String created = null;
    public String providerName = null;
    public String amount = null;
    public String discAmount = null;
    /**
     * rating is a boxed Double, so it stays null, not 0, until a rating is read; the double from
     * getDouble is autoboxed when passed to setRating.
     */
    public Double rating = null;
    public long ratingCount = 0;

    /**
     * Ids and counts start at 0, so 0 here means the key was missing or unreadable when fromJson
     * ran. qtyValue is the field behind setQty and getQty.
     */
    public long productId = 0, productOptionId = 0, mappingId = 0,
            categoryId = 0, qtyValue = 0, providerId = 0, providerLocation = 0;
    /**
     * isActive is read from the isactive key with getInt; maxQuantity and minQuantity are never
     * set by fromJson and keep 0 unless assigned directly.
     */
    public int isActive = 0, maxQuantity = 0, minQuantity = 0;

    /**
     * options stays null when no optionArray was read or the array was empty, so callers must test
     * for null before iterating.
     */
    public LinkedList<ProductOption> options;

    public LinkedList<ProductOption> getOptions() {
        return options;
    }

    public void setRating(Double rating) {
        this.rating = rating;
    }

    /**
     * Each key is read in its own try block, so a missing key or a value of the wrong type prints
     * a stack trace, leaves only that field unchanged, and parsing moves on to the next key.
     * Fields that fail keep whatever they held before, so calling fromJson again on a used object
     * can mix old and new values. A null jsonObject throws NullPointerException at the first
     * getLong, and the JSONException catches here do not handle it.
     */
    public void fromJson(JSONObject jsonObject) {
        try {
            setProductId(jsonObject.getLong("product_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            setProductOptionId(jsonObject.getLong("product_opt_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            setMappingId(jsonObject.getLong("mapping_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            setCategoryId(jsonObject.getLong("category_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            setProductName(jsonObject.getString("product_name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            setProductOptionName(jsonObject.getString("product_opt_name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            setDescription(jsonObject.getString("description"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            setImage(jsonObject.getString("image"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            setType(jsonObject.getString("type"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            setPrice(jsonObject.getString("price"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            setDiscount(jsonObject.getString("discount"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            setDiscountPrice(jsonObject.getString("discount_price"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            setCreated(jsonObject.getString("created"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            setRating(jsonObject.getDouble("rating"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            setRatingCount(jsonObject.getLong("rating_count"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // qty alone is reset to 0 when its key is absent. If the key is present but not a number,
        // the exception is printed and qtyValue keeps its earlier value. Example: {} gives 0;
        // {"qty":"x"} gives 0 on a fresh object but leaves 4 on an object that already held 4.
        if (jsonObject.has("qty")) {
            try {
                setQty(jsonObject.getLong("qty"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else
            setQty(0);

        try {
            setAmount(jsonObject.getString("amount"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            setDiscAmount(jsonObject.getString("disc_amount"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            setSize(jsonObject.getString("size"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            setUnit(jsonObject.getString("unit"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            setProviderId(jsonObject.getLong("provider_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            setProviderName(jsonObject.getString("provider_name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            setProviderLocation(jsonObject.getLong("provider_loc"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            setActive(jsonObject.getInt("isactive"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Options are collected into a fresh list and assigned only after the whole array is read.
        // If any element is not an object, the outer catch skips setOptions, so the options
        // already built are dropped and the earlier list, if any, stays.
        if (jsonObject.has("optionArray")) {
            LinkedList<ProductOption> options = new LinkedList<>();
            try {
                JSONArray array = jsonObject.getJSONArray("optionArray");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject optionJson = array.getJSONObject(i);
                    ProductOption option = new ProductOption();
                    // Within one option each key is optional: a missing product_opt_id leaves id
                    // at 0, a missing unit or size leaves it null, and the option is still added.
                    try {
                        option.setId(optionJson.getLong("product_opt_id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        option.setUnit(optionJson.getString("unit"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        option.setSize(optionJson.getString("size"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    options.add(option);
                }

                // An empty array sets nothing, so options keeps its previous value instead of
                // becoming an empty list.
                if (options.size() > 0)
                    setOptions(options);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getUnit() {
        return unit;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getSize() {
        return size;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public long getProductOptionId() {
        return productOptionId;
    }

    public void setProductOptionId(long productOptionId) {
        this.productOptionId = productOptionId;
    }

    public void setRatingCount(long ratingCount) {
        this.ratingCount = ratingCount;
    }

    public void setProductOptionName(String productOptionName) {
        this.productOptionName = productOptionName;
    }

    public long getProductId() {
        return productId;
    }

    public void setMappingId(long mappingId) {
        this.mappingId = mappingId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductName() {
        return productName;
    }

    public void setQty(long qty) {
        this.qtyValue = qty;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setProviderId(long providerId) {
        this.providerId = providerId;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage() {
        return image;
    }

    public void setProviderLocation(long providerLocation) {
        this.providerLocation = providerLocation;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns mappingId, which fromJson fills from the mapping_id key.
     */
    public long getMappingIdValue() {
        return mappingId;
    }

    public void setCreated(String created) {
        this.created = created;
    }


    public long getQty() {
        return qtyValue;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public long getProviderId() {
        return providerId;
    }

    public void setDiscAmount(String discAmount) {
        this.discAmount = discAmount;
    }

    public long getProviderLocation() {
        return providerLocation;
    }

    public void setOptions(LinkedList<ProductOption> options) {
        this.options = options;
    }

    public void setActive(int isActive) {
        this.isActive = isActive;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }
}
