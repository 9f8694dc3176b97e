package net.midemex.model;

import java.util.List;

/** A row of the payment list: a header, a group of methods, or one method (method set). */
public class PaymentModel {
    public String title;
    public List<PaymentModel> items;
    public PaymentMethod method;
    public boolean hasChild;
    public String type;
    public boolean isHeader;

    public PaymentModel(String title, List<PaymentModel> items) {
        this.title = title;
        this.items = items;
    }
}
