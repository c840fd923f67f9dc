/**
 * Holds volume, vibration and pointer speed in one static Settings object, which static accessors
 * read and write. The constructor creates that object and loads option_data.sav into it, so an
 * instance must exist before any accessor is used. saveOptions writes volume and then pointer
 * speed as 4-byte ints at offsets 0 and 4 of a 32-char buffer, and loadOptions reads them back
 * from the same offsets.
 */
class Settings2 {
    static final boolean DEFAULT_VIBRATION = true;
    static final String VIBRATION_KEY = "vibration";
    static final int DEFAULT_VOLUME = 1;
    static final String VOLUME_KEY = "volume";
    static final int DEFAULT_POINTER_SPEED = 9;
    static final String POINTER_SPEED_KEY = "pointer_speed";
    static final int DEFAULT_POINTER_ACCEL = 1;
    static final String POINTER_ACCEL_KEY = "pointer_accel";
    LinkedNodeList taskQueue;
    static Settings data;
    static Settings2 instance = null;

    static int getVolume() {
        return data.volume;
    }

    static void setVolume(int volume) {
        data.volume = volume;
    }

    static boolean isVibration() {
        return data.vibration;
    }

    static void setVibration(boolean vibration) {
        data.vibration = vibration;
    }

    static int getPointerSpeed() {
        return data.pointerSpeed;
    }

    static void setPointerSpeed(int speed) {
        data.pointerSpeed = speed;
    }

    Settings2() {
        data = new Settings();
        this.loadOptions();
    }

    void flushQueue() {
        // Empties the queue by removing the head until its size is zero.
        while (this.taskQueue.getSize() > 0) {
            this.taskQueue.removeAt(0);
        }

    }

    int loadOptions() {
        RecordFile rs = new RecordFile();
        byte[] optionData = rs.readFile("option_data.sav");
        // A missing file, or one shorter than 8 bytes, leaves the values set by new Settings().
        if(optionData != null && optionData.length >= 8) {
            data.volume = 0;
            data.pointerSpeed = 0;
            int pos = 0;
            data.volume = Bytes.readInt(data.volume, optionData, pos);
            pos += 4;
            data.pointerSpeed = Bytes.readInt(data.pointerSpeed, optionData, pos);
        }

        return 0;
    }

    static int saveOptions() {
        RecordFile rs = new RecordFile();
        String path = "option_data.sav";
        int pos = 0;
        char[] optionData = new char[32];
        Bytes.writeInt(data.volume, optionData, pos);
        pos += 4;
        Bytes.writeInt(data.pointerSpeed, optionData, pos);
        rs.writeFile(new String(optionData), path, optionData.length);
        return 0;
    }

    /**
     * Writes the defaults to the file at once and returns saveOptions' result, which is always 0.
     */
    int resetDefaults() {
        data.volume = DEFAULT_VOLUME;
        data.vibration = true;
        data.pointerSpeed = DEFAULT_POINTER_SPEED;
        return saveOptions();
    }

    class SettingEntry {
        int index;
        String label;
    }
}
