package plugin.im.entity.entity.data.struct;

/**
 * commodity/pay and commodity/pay_v2: the order id and the data that pays it (an order string for
 * the pay SDK, or a payment page url); pay/result/{order}: the order's status, 1 when paid.
 */
public class PayResult extends BaseResult {
    private String order;
    private String data;
    private int status;

    public String getOrder() {
        return order;
    }

    public String getData() {
        return data;
    }

    public boolean isPaid() {
        return status == 1;
    }
}
