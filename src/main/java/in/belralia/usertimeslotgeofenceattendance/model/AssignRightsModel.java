/*
 * Represents one selectable right in a list: a module name and description, an int image
 * reference, whether it is selected, and optional info text with a flag for showing it. The
 * no-argument constructor leaves both flags false and the strings null. The six-argument
 * constructor sets every field at once.
 */
package in.belralia.usertimeslotgeofenceattendance.model;

import java.io.Serializable;

public class AssignRightsModel implements Serializable
{
 private String ModuleName;
 private String ModuleDesc;
 private int Image;
 /**
  * Can be changed through setSelected, so a list can toggle entries in place. The getter shares
  * the field's name, isSelected.
  */
 private boolean isSelected=false;
 private boolean ShowInfo=false;
 private String InfoText;

    public String getModuleName() {
        return ModuleName;
    }

    public String getModuleDesc() {
        return ModuleDesc;
    }

    public String getInfoText() {
        return InfoText;
    }

    public int getImage() {
        return Image;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public boolean isShowInfo() {
        return ShowInfo;
    }

    public void setModuleName(String moduleName) {
        ModuleName = moduleName;
    }

    public void setModuleDesc(String moduleDesc) {
        ModuleDesc = moduleDesc;
    }

    public void setInfoText(String infoText) {
        InfoText = infoText;
    }

    public void setImage(int image) {
        Image = image;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setShowInfo(boolean showInfo) {
        ShowInfo = showInfo;
    }

    public AssignRightsModel() {
    }

    public AssignRightsModel(String moduleName, String moduleDesc, int image, boolean isSelected, boolean showInfo, String infoText) {
        ModuleName = moduleName;
        ModuleDesc = moduleDesc;
        Image = image;
        this.isSelected = isSelected;
        ShowInfo = showInfo;
        InfoText = infoText;
    }
}
