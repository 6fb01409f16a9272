/*
 * Registration request that adds password-rule, company, role and language properties to the user
 * request, each under a fixed key.
 */
package jalredor.valueObjects;

@SuppressWarnings("serial")
public class FTRequestRegister extends FTRequestUser {
    
    /**
     * Returns false when the key is absent, just as both ids return 0, so an unset value looks
     * like an explicit false or 0.
     */
    public boolean getIgnorePasswordRules() {
        return getPropertyBoolean("IgnorePasswordRules");
    }
    
    public void setIgnorePasswordRules(boolean aIgnorePasswordRules) {
        setPropertyBoolean("IgnorePasswordRules", aIgnorePasswordRules);
    }
    
    public int getCompanyId() {
        return getPropertyInt("CompanyId");
    }
    
    public void setCompanyId(int aCompanyId) {
        setPropertyInt("CompanyId", aCompanyId);
    }
 
    public int getRoleId() {
        return getPropertyInt("RoleId");
    }
    
    public void setRoleId(int aRoleId) {
        setPropertyInt("RoleId", aRoleId);
    }

    public String getLanguageCode() {
        return getPropertyString("LanguageCode");
    }

    public void setLanguageCode(String aLanguageCode) {
        setPropertyString("LanguageCode", aLanguageCode);
    }
    
}
