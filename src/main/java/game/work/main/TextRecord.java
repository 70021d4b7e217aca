/*
 * Holds a type byte, a name, a text and a StringBuffer; all start unset.
 */
package game.work.main;

final class TextRecord
{

    public byte type;
    public String name;
    public String text;
    public StringBuffer buffer;


    TextRecord()
    {
    }
}
