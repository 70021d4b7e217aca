/*
 * A search form for pet consignments: the player picks a pet, enters an amount, and confirms.
 * acceptTarget stores the picked pet and its image. updateConfirm lets control 112008 take focus
 * only when a pet is picked and the amount field is not empty. Confirming stores kind 21, the
 * pet's type id and the parsed amount in ConsignmentWindow panel 73 through setPending, then calls
 * its visibleTop to send the search.
 */
package pmsj.work.ui2;

import game.work.main.ActionDispatcher;
import game.work.skill.PetRegistry;
import game.work.skill.Station;
import game.work.skill.Actor;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.TextField;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;

public final class PetSlotWindow extends CtrlContainer {
    private UiLabel petLabel;
    private Station selectedPet;
    private TextField amountField;
    private final int searchlabelprice1;
    private final int searchlabelname2;
    private final int searchfieldprice3;
    private final int searchpanelctrl4;
    private final int searchpanelctrl5;
    private final int searchpanelctrl6;
    private final int searchpanelctrl7;

    public PetSlotWindow() {
        this.searchlabelprice1 = 112008;
        this.searchlabelname2 = 112010;
        this.searchfieldprice3 = 112011;
        this.searchpanelctrl4 = 71001;
        this.searchpanelctrl5 = 71002;
        this.searchpanelctrl6 = 71006;
        this.searchpanelctrl7 = 71007;
    }

    /**
     * Runs after every content change and pet choice, so the confirm control follows both inputs.
     */
    private void updateConfirm() {
        String s = amountField.getText();
        boolean focusable = selectedPet != null && s.length() > 0;
        findCtrl(112008).setFocusable(focusable);
    }

    @Override
    protected final void onContentChanged() {
        updateConfirm();
    }

    @Override
    protected final void onEvent(UiComponent uiComponent) {
        switch (uiComponent.groupId) {
            case 112008: {
                String s = amountField.getText();
                ConsignmentWindow consignment = (ConsignmentWindow)UiManager.getInstance().getPanel(73);
                // Sends the text through Integer.parseInt; the field starts as "1".
                consignment.setPending((byte)21, selectedPet.getTypeId(), Integer.parseInt(s));
                consignment.visibleTop();
                break;
            }
            case 112010: {
                // With no pet picked this opens the pet picker; once one is picked it offers a
                // menu to change or view it.
                if (selectedPet == null) {
                    String[] s = new String[] {"\u653e\u5165", "\u67e5\u770b"};
                    UiManager.getInstance().createMessagePanelSimple(PetRegistry.pets, s, this);
                    break;
                }
                String[] s = new String[] {"\u66f4\u6362", "\u67e5\u770b"};
                UiManager.getInstance().showTipPanelDefault(s, this);
                break;
            }
        }
    }

    @Override
    public final boolean onMenuSelect(String s) {
        if (s.equals("\u66f4\u6362")) {
            String[] s2 = new String[] {"\u653e\u5165", "\u67e5\u770b"};
            UiManager.getInstance().createMessagePanelSimple(PetRegistry.pets, s2, this);
        }
        else if (s.equals("\u67e5\u770b")) {
            ActionDispatcher.selectItemEntry(selectedPet);
        }
        return true;
    }

    @Override
    public final boolean acceptTarget(Actor actor) {
        // Any target is cast to Station, and the picker always receives true.
        selectedPet = (Station)actor;
        petLabel.setBadgeRenderer(actor.createImage());
        updateConfirm();
        return true;
    }

    @Override
    protected final void onInit() {
        petLabel = (UiLabel)findCtrl(112010);
        petLabel.addStyle(4);
        (amountField = (TextField)findCtrl(112011)).setText("1");
        setTitle("\u5bc4\u552e\u5ba0\u7269\u641c\u7d22");
        updateConfirm();
    }
}
