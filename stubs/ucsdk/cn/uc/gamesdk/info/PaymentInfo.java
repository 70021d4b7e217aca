package cn.uc.gamesdk.info;

/*
 * Stand-in for the UC game SDK, written from its callers: what the game tells pay about the
 * payment and the paying role.
 */
public class PaymentInfo {
    private boolean allowContinuousPay;
    private String customInfo;
    private String roleId;
    private String roleName;
    private String grade;

    public void setAllowContinuousPay(boolean allowContinuousPay) {
        this.allowContinuousPay = allowContinuousPay;
    }

    public void setCustomInfo(String customInfo) {
        this.customInfo = customInfo;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }
}
