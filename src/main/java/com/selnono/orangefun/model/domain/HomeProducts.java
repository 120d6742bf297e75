/*
 * Holds the home screen product list. Each HomeProduct is a set of text fields for images, titles,
 * label and redirect URL, plus an int product type.
 */
package com.selnono.orangefun.model.domain;

import java.util.ArrayList;

public class HomeProducts {
    public ArrayList<HomeProduct> productList;

    public static class HomeProduct {
        public String codeProduct;
        public int typeProduct;
        public String appUrlRedirect;
        public String imageIndex;
        public String logoIndex;
        public String heat;
        public String titleIndex;
        public String subTitleIndex;
        public String lableIndex;
    }
}
