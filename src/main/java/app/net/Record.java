package app.net;

public final class Record {
    public Value[] items;

    public Record(int i) {
        this.items = new Value[i];
    }

    public final int getValue(int i) {
        return this.items[i].intValue();
    }

    public final String getText(int i) {
        return this.items[i].toString();
    }
}
