package com.norveza.bean;

/**
 * 充值页头部：推荐充值档位与运营 banner
 */
public class ProductInfo {

    private Product headerProduct;
    private BannerItem bannerData;

    public Product getHeaderProduct() {
        return headerProduct;
    }

    public BannerItem getBannerData() {
        return bannerData;
    }

    public static class Product {
        private String transmitKey;
        private String priceId;
        private String dou;
        private String price;
        private String prompt;
        private String extra;
        private String markText;
        private String originPrice;

        public String getTransmitKey() {
            return transmitKey;
        }

        public String getPriceId() {
            return priceId;
        }

        public String getDou() {
            return dou;
        }

        public String getPrice() {
            return price;
        }

        public String getPrompt() {
            return prompt;
        }

        public String getExtra() {
            return extra;
        }

        public String getMarkText() {
            return markText;
        }

        public String getOriginPrice() {
            return originPrice;
        }
    }

    public static class BannerItem {
        private String content;

        public String getContent() {
            return content;
        }
    }
}
