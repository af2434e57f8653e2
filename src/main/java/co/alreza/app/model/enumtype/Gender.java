/*
 * Three genders with int values equal to their ordinals, so fromIndex and getValue agree.
 */
package co.alreza.app.model.enumtype;

public enum Gender {
    UNKNOWN(0), MALE(1), FEMALE(2);
    private final int value;

    private Gender(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static Gender fromIndex(int index) {
        return Gender.values()[index];
    }
}
