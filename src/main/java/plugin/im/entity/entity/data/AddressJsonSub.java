package plugin.im.entity.entity.data;

/**
 * A city under an AddressJsonRoot province.
 */
public class AddressJsonSub {
    private String name;

    public String getName() {
        return name;
    }
}
