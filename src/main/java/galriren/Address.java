/*
 * Immutable 32-bit address: add and subtract wrap around like int arithmetic, while ordering and
 * remainder treat the bits as unsigned.
 */
package galriren;

/**
 * A 32-bit address, compared and divided as an unsigned number.
 */
public final class Address {
    private final int value;

    public Address(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public Address add(int amount) {
        return new Address(value + amount);
    }

    public Address subtract(Address other) {
        return new Address(value - other.value);
    }

    public Address remainder(int divisor) {
        return new Address(Integer.remainderUnsigned(value, divisor));
    }

    /**
     * Unsigned comparison, so 0xFFFFFFF0 is at least 0x10 even though it is negative as an int.
     */
    public boolean isAtLeast(Address other) {
        return Integer.compareUnsigned(value, other.value) >= 0;
    }

    public boolean isBelow(Address other) {
        return Integer.compareUnsigned(value, other.value) < 0;
    }
}
