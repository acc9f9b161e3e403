/*
 * Describes one app module for display: its numeric and string ids, its name and description, a
 * counter with its colour, and flags for new features and subscription state. The two six-argument
 * constructors differ only in their last parameter, so the type of that argument decides whether
 * newFeaturesAdded or countColor gets set.
 */
package in.belralia.usertimeslotgeofenceattendance.model;

import app.res.ColorIds;

import java.io.Serializable;

public class AppModuleModel implements Serializable
{

    private String ID;
    private int ModuleId;
    private String ModuleName;
    private String ModuleDesc;
    private int count=0;
    /**
     * Begins at the shared default colour from ColorIds. Only the constructor ending in an int, or
     * setCountColor, changes it.
     */
    private int countColor= ColorIds.defaultCountColor;
    private boolean IsSubscriptionAutoRenew=false;
    private boolean newFeaturesAdded=false;
    private boolean IsSubscriptionPlanExpired=false;

    public AppModuleModel() {
    }

    public String getID() {
        return ID;
    }

    public int getModuleId() {
        return ModuleId;
    }

    public int getCount() {
        return count;
    }

    public int getCountColor() {
        return countColor;
    }

    public String getModuleDesc() {
        return ModuleDesc;
    }

    public String getModuleName() {
        return ModuleName;
    }

    public boolean isNewFeaturesAdded() {
        return newFeaturesAdded;
    }

    public boolean isSubscriptionAutoRenew() {
        return IsSubscriptionAutoRenew;
    }

    public boolean isSubscriptionPlanExpired() {
        return IsSubscriptionPlanExpired;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCountColor(int countColor) {
        this.countColor = countColor;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setModuleDesc(String moduleDesc) {
        ModuleDesc = moduleDesc;
    }

    public void setModuleId(int moduleId) {
        ModuleId = moduleId;
    }

    public void setModuleName(String moduleName) {
        ModuleName = moduleName;
    }

    public void setNewFeaturesAdded(boolean newFeaturesAdded) {
        this.newFeaturesAdded = newFeaturesAdded;
    }

    public void setSubscriptionAutoRenew(boolean subscriptionAutoRenew) {
        IsSubscriptionAutoRenew = subscriptionAutoRenew;
    }

    public void setSubscriptionPlanExpired(boolean subscriptionPlanExpired) {
        IsSubscriptionPlanExpired = subscriptionPlanExpired;
    }

    /**
     * The int id goes to ModuleId and the String id1 goes to ID. Example: new AppModuleModel(3,
     * "Leave", "d", "k7", 5, true) gives ModuleId 3, ID "k7", count 5 and newFeaturesAdded true,
     * and leaves countColor at its default.
     */
    public AppModuleModel(int id, String name, String desc, String id1, int count, boolean dates) {
        ModuleName = name;
        ModuleDesc = desc;
        ModuleId= id;
        ID=id1;
        this.count = count;
        newFeaturesAdded = dates;
    }
    /**
     * Passing an int as the last argument lands here instead, which sets countColor and leaves
     * newFeaturesAdded false.
     */
    public AppModuleModel(int id, String name, String desc, String id1, int count, int countColor) {
        ModuleName = name;
        ModuleDesc = desc;
        ModuleId= id;
        ID=id1;
        this.count = count;
        this.countColor = countColor;
    }
}
