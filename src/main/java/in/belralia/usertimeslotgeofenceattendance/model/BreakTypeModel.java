/*
 * Defines a kind of break: a name, an int code, whether the break counts as working hours, whether
 * a reason is required, whether it is active, and a storage key. Unlike the other models it does
 * not implement Serializable, so it cannot be written with Java serialization. Four constructors
 * cover different amounts of starting data.
 */
package in.belralia.usertimeslotgeofenceattendance.model;

public class BreakTypeModel {
        private String Name;
        private int Code;
        private boolean considerAsWorkingHours;
        private boolean requireReasonToTakeBreak;
        private boolean active;
        private String firebaseKey;

        /**
         * Sets only the name and the code. The three flags start false and firebaseKey starts
         * null.
         */
        public BreakTypeModel(String name, int code) {
                Name = name;
                Code = code;
        }

        public BreakTypeModel() {
        }

        public int getCode() {
                return Code;
        }

    public String getFirebaseKey() {
        return firebaseKey;
    }

    public String getName() {
                return Name;
        }

        public boolean isActive() {
                return active;
        }

        public boolean isConsiderAsWorkingHours() {
                return considerAsWorkingHours;
        }

        public boolean isRequireReasonToTakeBreak() {
                return requireReasonToTakeBreak;
        }

        public void setActive(boolean active) {
                this.active = active;
        }

        public void setCode(int code) {
                this.Code = code;
        }

        public void setConsiderAsWorkingHours(boolean considerAsWorkingHours) {
                this.considerAsWorkingHours = considerAsWorkingHours;
        }

    public void setFirebaseKey(String firebaseKey) {
        this.firebaseKey = firebaseKey;
    }

    public void setName(String name) {
                Name = name;
        }

        public void setRequireReasonToTakeBreak(boolean requireReasonToTakeBreak) {
                this.requireReasonToTakeBreak = requireReasonToTakeBreak;
        }

    /**
     * The three boolean parameters share a type, so swapping them still compiles without warning.
     * Their order is considerAsWorkingHours, requireReasonToTakeBreak, active, even though the
     * body assigns active earlier.
     */
    public BreakTypeModel(String firebaseKey, String name, int code, boolean considerAsWorkingHours, boolean requireReasonToTakeBreak, boolean active) {
        this.firebaseKey = firebaseKey;
        Name = name;
        Code = code;
        this.considerAsWorkingHours = considerAsWorkingHours;
        this.active = active;
        this.requireReasonToTakeBreak = requireReasonToTakeBreak;
    }

    /**
     * Works like the six-argument form but takes no key, so firebaseKey stays null until
     * setFirebaseKey is called.
     */
    public BreakTypeModel(String name, int code, boolean considerAsWorkingHours, boolean requireReasonToTakeBreak, boolean active) {
        Name = name;
        Code = code;
        this.considerAsWorkingHours = considerAsWorkingHours;
        this.active = active;
        this.requireReasonToTakeBreak = requireReasonToTakeBreak;
    }
}
