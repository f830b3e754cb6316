package plugin.im.entity.entity.data.struct;

/**
 * user/red-packet: the balance in yuan, the draws left and today's drawn amount.
 */
public class GiftResult extends BaseResult {
    private float money;
    private int count;
    private float today;

    public float getMoney() {
        return money;
    }

    public int getCount() {
        return count;
    }

    public float getToday() {
        return today;
    }
}
