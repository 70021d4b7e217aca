package cn.uc.gamesdk;

/*
 * Stand-in for the UC game SDK, written from its callers: thrown when the float button can't be
 * made (the windowless stand-in never throws it).
 */
public class UCFloatButtonCreateException extends Exception {
    public UCFloatButtonCreateException(String message) {
        super(message);
    }
}
