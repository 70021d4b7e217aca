/*
 * Card recharge form: the user picks a card type and a face value and enters the card's account
 * and password, and a confirmed order goes to the server as packet 1511. onInit binds the labels,
 * builds the amount table indexed by card type and asks the server for notice text, which onPacket
 * shows. setCardType writes into those labels, so it must be called after onInit. The amount
 * button lists the type's values, onMenuSelect turns the chosen label back into amount, and submit
 * validates the fields and opens a confirm window whose result reaches onDialogResult; cardType
 * and amount are the state these steps share.
 */
package pmsj.work.ui2;

import app.net.ByteValue;
import app.net.IntValue;
import app.net.StringParam;
import app.net.CommonUtil;
import game.work.main.GameScreen;
import game.work.main.PacketHelper;
import game.work.main.ServerPacketHandler;
import game.work.skill.PetRegistry;
import pmsj.work.tables.GameConstants;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.TextField;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiManager;

public final class RechargeDialog extends CtrlContainer
{
    private ItemList roleLabel;
    private ItemList serialLabel;
    private ItemList passwordLabel;
    private ItemList noticeList;
    /**
     * Chosen face value in yuan; 0 means none chosen, which blocks submit. It is set by
     * onMenuSelect and reset by setCardType.
     */
    private int amount;
    /**
     * Selects the row of amountOptions, the prompts written by setCardType, the type text in the
     * confirm message and the first field of the order packet.
     */
    private byte cardType;
    /**
     * Selectable card values, indexed by card type.
     */
    private String[][] amountOptions;
    /**
     * These ids repeat the literals used in the findCtrl calls and the onEvent cases; the code
     * reads the literals, so changing a field alone has no effect.
     */
    private final int accountInputId = 400004;
    private final int passwordInputId = 400006;
    private final int amountButtonId = 400007;
    private final int amountLabelId = 400008;
    private final int submitButtonId = 400009;
    private final int backButtonId = 400010;
    private final int roleLabelId = 400011;
    private final int serialLabelId = 400012;
    private final int passwordLabelId = 400013;
    private final int noticeListId = 400014;
    /**
     * Matches the action code given to the confirm window on submit and checked in onDialogResult.
     */
    final byte confirmAction = 2;
    /**
     * Face values per card type as listed in the amount menu; every value in these arrays has a
     * matching label branch in onMenuSelect.
     */
    private String[] shenzhouAmounts = new String[]{"10", "20", "30", "50", "100", "200", "300", "500"};
    private String[] telecomAmounts = new String[]{"10", "20", "30", "50", "100", "200", "300"};
    private String[] unicomAmounts = new String[]{"10", "20", "30", "50", "100", "200", "300"};
    private String[] shandaAmounts = new String[]{"5", "6", "10", "15", "30", "45", "50", "100"};
    private String[] zhengtuAmounts = new String[]{"5", "10", "15", "18", "20", "25", "30", "50", "60", "68", "100", "300", "468", "500"};
    private String[] qqAmounts = new String[]{"5", "10", "15", "20", "30", "50", "60", "100"};
    private String[] jiuyouAmounts = new String[]{"10", "30", "50", "100"};
    private String[] neteaseAmounts = new String[]{"3", "5", "6", "10", "15", "20", "30", "50"};
    private String[] wanmeiAmounts = new String[]{"15", "30", "50", "100"};
    private String[] sohuAmounts = new String[]{"5", "10", "15", "30", "40"};
    private String[] junnetAmounts = new String[]{"5", "6", "10", "15", "30", "50", "100"};
    private String[] shenzhouPayAmounts = new String[]{"10", "20", "30", "50", "100", "300", "500"};

    @Override
    public final void onInputPopupShown()
    {
        UiManager.getInstance().setStatusText(
                "*9温馨提示：_*91、充值前请确认该卡面额，选择后方可输入账号和密码。_*9_2、核准无误后，确认提交即可在游戏内获得所购仙晶。*9_3、充值如有疑问，请及时联系游戏客服帮助解决。");
    }

    @Override
    public final void onPacket(PacketHelper response)
    {
        // Only message 284 is handled. It replaces the notice list contents with the text read at
        // index 1.
        switch (response.getIntAt(0))
        {
            case 284:
                noticeList.reset();
                noticeList.addIfFits(response.getStringAt(1));

                break;

            default:
                break;
        }
    }

    /**
     * Stores the type, clears the chosen amount and writes the type's title and prompt rows. Types
     * 10, 11, 12 and 14, and any other unlisted value, get no title or prompts but are still
     * stored.
     */
    public final void setCardType(byte type)
    {
        cardType = type;
        amount = 0;

        switch (cardType)
        {
            case 0:
                setTitle("神州行卡充值");
                serialLabel.addTextRow("请输入神州行卡序列号：");
                passwordLabel.addTextRow("请输入神州行卡密码：");

                break;

            case 1:
                setTitle("电信卡充值");
                serialLabel.addTextRow("请输入电信卡序列号：");
                passwordLabel.addTextRow("请输入电信卡密码：");

                break;

            case 2:
                setTitle("联通卡充值");
                serialLabel.addTextRow("请输入联通卡序列号：");
                passwordLabel.addTextRow("请输入联通卡密码：");

                break;

            case 3:
                setTitle("盛大卡充值");
                serialLabel.addTextRow("请输入盛大卡序列号：");
                passwordLabel.addTextRow("请输入盛大卡密码：");

                break;

            case 4:
                setTitle("征途卡充值");
                serialLabel.addTextRow("请输入征途卡序列号：");
                passwordLabel.addTextRow("请输入征途卡密码：");

                break;

            case 5:
                setTitle("Q币充值");
                serialLabel.addTextRow("请输入Q币卡序列号：");
                passwordLabel.addTextRow("请输入Q币卡密码：");

                break;

            case 6:
                setTitle("久游卡充值");
                serialLabel.addTextRow("请输入久游卡序列号：");
                passwordLabel.addTextRow("请输入久游卡密码：");

                break;

            case 7:
                setTitle("网易卡充值");
                serialLabel.addTextRow("请输入网易卡序列号：");
                passwordLabel.addTextRow("请输入网易卡密码：");

                break;

            case 8:
                setTitle("完美卡充值");
                serialLabel.addTextRow("请输入完美卡序列号：");
                passwordLabel.addTextRow("请输入完美卡密码：");

                break;

            case 9:
                setTitle("搜狐卡充值");
                serialLabel.addTextRow("请输入搜狐卡序列号：");
                passwordLabel.addTextRow("请输入搜狐卡密码：");

                break;

            case 13:
                setTitle("骏网一卡通充值");
                serialLabel.addTextRow("请输入骏网卡序列号：");
                passwordLabel.addTextRow("请输入骏网卡密码：");

                break;

            case 15:
                setTitle("神州付充值");
                serialLabel.addTextRow("请输入卡序列号：");
                passwordLabel.addTextRow("请输入卡密码：");

                break;

            default:
                break;
        }
    }

    @Override
    protected final void onEvent(UiComponent item)
    {
        switch (item.groupId)
        {
            case 400007:

                // The type's row may be null (types 10, 11, 12 and 14 in the table built by
                // onInit) or empty, and then the button does nothing. Otherwise each value gets
                // the 元 suffix, so telecom values 10 to 300 become 10元 to 300元, and the chosen
                // label comes back through onMenuSelect.
                if (amountOptions != null && amountOptions[cardType] != null &&
                        amountOptions[cardType].length > 0)
                {
                    String[] values = amountOptions[cardType];
                    String[] labels = new String[values.length];

                    for (byte i = 0; i < values.length; i++)
                    {
                        labels[i] = values[i] + "元";
                    }

                    UiManager.getInstance().showTipPanelDefault(labels, this);
                }

                break;

            case 400009:
            {
                // Checks run in the order account, password, amount, and each failure overwrites
                // the previous message, so only the last failing check is reported: an empty
                // account with no amount shows the amount message.
                String account = ((TextField)findCtrl(400004)).getText().toString();
                String error = account != null && !account.equals("") ? null : "账号不能为空！";
                String password = ((TextField)findCtrl(400006)).getText().toString();

                if (password == null || password.equals(""))
                {
                    error = "密码不能为空！";
                }

                if (amount <= 0)
                {
                    error = "金额不能为空！";
                }

                if (error != null)
                {
                    UiManager.getInstance().createTextPanel(error);

                    break;
                }

                // The confirm text lists the role name, the card type and the face value; a type
                // without a branch below gets no type text at all.
                StringBuffer buffer = CommonUtil.appendString((StringBuffer) null, "您充值的角色：");
                CommonUtil.appendString(buffer, PetRegistry.ItemText.getText());
                CommonUtil.appendString(buffer, "_充值类型：");

                if (cardType == 0)
                {
                    CommonUtil.appendString(buffer, "神州行充值卡");
                }
                else if (cardType == 2)
                {
                    CommonUtil.appendString(buffer, "联通卡充值");
                }
                else if (cardType == 1)
                {
                    CommonUtil.appendString(buffer, "电信卡充值");
                }
                else if (cardType == 3)
                {
                    CommonUtil.appendString(buffer, "盛大卡充值");
                }
                else if (cardType == 4)
                {
                    CommonUtil.appendString(buffer, "征途卡充值");
                }
                else if (cardType == 5)
                {
                    CommonUtil.appendString(buffer, "Q币充值");
                }
                else if (cardType == 6)
                {
                    CommonUtil.appendString(buffer, "久游卡充值");
                }
                else if (cardType == 7)
                {
                    CommonUtil.appendString(buffer, "网易卡充值");
                }
                else if (cardType == 8)
                {
                    CommonUtil.appendString(buffer, "完美卡充值");
                }
                else if (cardType == 9)
                {
                    CommonUtil.appendString(buffer, "搜狐卡充值");
                }
                else if (cardType == 13)
                {
                    CommonUtil.appendString(buffer, "骏网一卡通充值");
                }
                else if (cardType == 15)
                {
                    CommonUtil.appendString(buffer, "神州付充值");
                }

                CommonUtil.appendString(buffer, "_充值卡面额：");
                CommonUtil.appendLong(buffer, amount);
                CommonUtil.appendString(buffer,
                        "元_*2选择卡面额要和购买的卡金额一致，否则导致卡作废或充值失败，您确定充值？");
                // Action code 2 ties this window to the send in onDialogResult.
                UiManager.getInstance().createWindow(buffer.toString(), 2, this);

                break;
            }

            default:
                break;
        }
    }

    @Override
    public final boolean onMenuSelect(String actionKey)
    {
        // Parses the label built in onEvent back into a number. An empty label or 0元 resets amount
        // to 0, and a label matching no branch leaves amount unchanged; for example 468元 sets
        // amount to 468.
        if (!actionKey.equals("") && !actionKey.equals("0元"))
        {
            if (actionKey.equals("3元"))
            {
                amount = 3;
            }
            else if (actionKey.equals("5元"))
            {
                amount = 5;
            }
            else if (actionKey.equals("6元"))
            {
                amount = 6;
            }
            else if (actionKey.equals("10元"))
            {
                amount = 10;
            }
            else if (actionKey.equals("15元"))
            {
                amount = 15;
            }
            else if (actionKey.equals("18元"))
            {
                amount = 18;
            }
            else if (actionKey.equals("20元"))
            {
                amount = 20;
            }
            else if (actionKey.equals("25元"))
            {
                amount = 25;
            }
            else if (actionKey.equals("30元"))
            {
                amount = 30;
            }
            else if (actionKey.equals("40元"))
            {
                amount = 40;
            }
            else if (actionKey.equals("45元"))
            {
                amount = 45;
            }
            else if (actionKey.equals("50元"))
            {
                amount = 50;
            }
            else if (actionKey.equals("60元"))
            {
                amount = 60;
            }
            else if (actionKey.equals("68元"))
            {
                amount = 68;
            }
            else if (actionKey.equals("100元"))
            {
                amount = 100;
            }
            else if (actionKey.equals("200元"))
            {
                amount = 200;
            }
            else if (actionKey.equals("300元"))
            {
                amount = 300;
            }
            else if (actionKey.equals("400元"))
            {
                amount = 400;
            }
            else if (actionKey.equals("468元"))
            {
                amount = 468;
            }
            else if (actionKey.equals("500元"))
            {
                amount = 500;
            }
        }
        else
        {
            amount = 0;
        }

        // The display shows the raw label, not the parsed amount.
        findCtrl(400008).setText(String.valueOf(actionKey));

        return true;
    }

    @Override
    protected final void onInit()
    {
        // setCardType writes into the labels bound here, so onInit must run before it.
        roleLabel = (ItemList)findCtrl(400011);
        roleLabel.addTextRow("*3" + PetRegistry.ItemText.getText());
        serialLabel = (ItemList)findCtrl(400012);
        passwordLabel = (ItemList)findCtrl(400013);
        noticeList = (ItemList)findCtrl(400014);
        noticeList.addStyle(2);
        noticeList.startAutoScroll();
        // Shows the starting amount, normally 0元.
        findCtrl(400008).setText(String.valueOf(amount + "元"));
        // Position in this table is the card type code, so types 13 and 15 sit at indices 13 and
        // 15, and codes 10, 11, 12 and 14 hold null.
        amountOptions = new String[][]{shenzhouAmounts, telecomAmounts, unicomAmounts, shandaAmounts,
                                       zhengtuAmounts, qqAmounts, jiuyouAmounts, neteaseAmounts,
                                       wanmeiAmounts, sohuAmounts, null, null, null, junnetAmounts,
                                       null, shenzhouPayAmounts};
        // Asks the server for the notice text; the reply with code 284 fills noticeList in
        // onPacket.
        ServerPacketHandler.sendQuery((short) 284, 0);
        showInputPopup();
    }

    @Override
    public final void onDialogResult(int actionCode)
    {
        // Only the submit confirmation, code 2, sends the order. The channel group is 1 for
        // channel ids 62 to 69, 2 for 61, 3 for 70 to 119 and 0 otherwise, so 65 gives 1, 100
        // gives 3 and 60 gives 0.
        if (actionCode == 2)
        {
            // Channel group sent with the order, derived from the platform code
            int channelGroup = GameConstants.channelId >= 62 && GameConstants.channelId <= 69 ? 1
                    : GameConstants.channelId == 61 ? 2 : GameConstants.channelId >= 70 && GameConstants.channelId <= 119 ? 3 : 0;
            // The account and password are read again from the fields at confirm time. Field order
            // is type byte, amount, account, password, channel group byte, then a zero int.
            PacketHelper.sendPacket(1511, new ByteValue(cardType), new IntValue(amount),
                    new StringParam(((TextField)findCtrl(400004)).getText().toString()),
                    new StringParam(((TextField)findCtrl(400006)).getText().toString()),
                    new ByteValue((byte) channelGroup), new IntValue(0));
            // A loading state is started and panels 400 and 420 are closed as soon as the order is
            // sent, without waiting for a reply here.
            GameScreen.beginLoading(true, false);
            UiManager.getInstance().closePanel(400);
            UiManager.getInstance().closePanel(420);
        }
    }
}
