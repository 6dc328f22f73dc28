/*
 * Builds a dialog that asks the user to choose one reason from a group of radio buttons. It can
 * also offer an Other choice with a free-text field, and a grid of labelled input fields for
 * required information. Everything is laid out in the constructor, and callers supply Command
 * objects that become the bottom buttons. Afterwards callers read the outcome through
 * wasReasonSupplied, getOtherReasonGiven and getRequiredInformation. The two shorter constructors
 * delegate with null required-information arrays, so that section is left out.
 */
package com.quatelin.mdcclient.ui.alert;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.ui.components.buttons.MediumFontButton;
import com.quatelin.mdcclient.ui.components.buttons.MediumFontRadioButton;
import com.quatelin.mdcclient.ui.components.labels.MediumFontLabel;
import com.quatelin.mdcclient.ui.components.textareas.MediumFontTextField;
import com.quatelin.mdcclient.ui.components.textareas.SizeableTextField;
import com.quatelin.mdcclient.ui.interfaces.Alert;
import com.sun.lwuit.ButtonGroup;
import com.sun.lwuit.Command;
import com.sun.lwuit.Container;
import com.sun.lwuit.Dialog;
import com.sun.lwuit.RadioButton;
import com.sun.lwuit.TextArea;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.events.DataChangedListener;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.layouts.GridLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * Ask the user to select from one of multiple options, optionally supplying
 * a custom reason and additional required information
 *
 */
public class ResponseRequiredAlert extends Dialog implements Alert, ActionListener {

    private MediumFontButton cancelAction;
    private MediumFontButton submitReason;
    // The RadioButton for "Other"
    private RadioButton other;
    // The TextField for the Other
    private SizeableTextField otherReason;

    /**
     * Maps each required-information label to its input field; it is filled only when the
     * required-information section is built and is otherwise empty.
     */
    private Map<String,TextArea> requiredInformationMap = new HashMap<String,TextArea>();

    private MainAnchorPoint m_AnchorPt;

    /**
     * reasons and commands are read for their lengths, so they must not be null; the three
     * required-information arrays are used only when all have equal length.
     */
    public ResponseRequiredAlert(MainAnchorPoint anchorPt,String[] reasons,boolean includeOtherOption,String[] requiredInformation,int[] requiredInformationInputType, String[] defaultValues,Command[] commands){
        m_AnchorPt = anchorPt;
        setLayout(new BorderLayout());

        Container body = new Container();
        addComponent(BorderLayout.CENTER, body);
        body.setLayout(new BoxLayout(BoxLayout.Y_AXIS));

        Container radioButtons = new Container();
        body.addComponent(radioButtons);
        radioButtons.setLayout(new BoxLayout(BoxLayout.Y_AXIS));

        int widestRadioButton = 0;

        RadioButton[] rbs = new RadioButton[reasons.length];
        // A single ButtonGroup holds every reason and the Other button, so selecting one deselects
        // the rest.
        ButtonGroup reasonButtonGroup = new ButtonGroup();
        int i = 0;
        for(i =0;i < reasons.length;i++){
            RadioButton rb = new MediumFontRadioButton(reasons[i], 0.95f);
            if(rb.getWidth()>widestRadioButton){
                widestRadioButton = rb.getWidth();
            }
            if(rb.getPreferredW()>widestRadioButton){
                widestRadioButton = rb.getPreferredW();
            }
            reasonButtonGroup.add(rb);
            rbs[i] = rb;
        }

        for(i = 0;i < rbs.length; i++){
            radioButtons.addComponent(rbs[i]);
        }

        //Presence of other adds input allowing the operator to supply a customized reason
        if(includeOtherOption){
            otherReason = new SizeableTextField("Reason","",41);
            Container otherContainer = new Container();

            other = new MediumFontRadioButton("Other");
            reasonButtonGroup.add(other);

            // When the user types in reason, automatically switch the other radio button on
            otherReason.addDataChangeListener(new DataChangedListener() {
                private RadioButton rb;

                // Returns this so the listener can be created and given its button in one
                // expression; rb must be set before dataChanged runs.
                public DataChangedListener setRadioButton(RadioButton rb) {
                    this.rb=rb;
                    return this;
                }

                @Override
                public void dataChanged(int type, int index) {
                    rb.setSelected(true);
                }}.setRadioButton(other));

            otherContainer.setLayout(new GridLayout(1,2));
            otherContainer.addComponent(other);
            otherContainer.addComponent(otherReason);
            body.addComponent(otherContainer);
        }

        if(requiredInformation != null && requiredInformation.length == requiredInformationInputType.length && requiredInformation.length == defaultValues.length)  {
            Container required = new Container();
            // One row per label and field pair plus one extra row, with two columns each.
            required.setLayout(new GridLayout(requiredInformation.length + 1,2));

            for(i = 0;i < requiredInformation.length;i++){
                MediumFontLabel lbl = new MediumFontLabel(requiredInformation[i], 64);
                required.addComponent(lbl);
                MediumFontTextField field = new MediumFontTextField(requiredInformation[i],"",24,requiredInformationInputType[i]);
                field.setText(defaultValues[i]);
                required.addComponent(field);
                // Keyed by label text, so two entries with the same label leave only the later
                // field in the map, though both are displayed.
                requiredInformationMap.put(requiredInformation[i], field);
            }

            body.addComponent(required);
        }

        Container buttons = new Container();
        for(i = 0; i < commands.length; i++){
            MediumFontButton btn = new MediumFontButton(commands[i]);
            buttons.addComponent(btn);
        }
        addComponent(BorderLayout.SOUTH, buttons);
        // Gives the dialog a back command that is separate from the supplied command buttons.
        setBackCommand(new Command("Cancel-Back"));
        setScrollableY(true);
        setScrollableX(false);
        setFocusScrolling(false);
        setSmoothScrolling(true);
    }

    public ResponseRequiredAlert(MainAnchorPoint anchorPt,String[] reasons,Command[] commands){
        this(anchorPt,reasons,true,null,null,null,commands);
    }

    public ResponseRequiredAlert(MainAnchorPoint anchorPt,String[] reasons, boolean includeOtherOption,Command[] commands) {
        this(anchorPt,reasons,includeOtherOption,null,null,null,commands);
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
    }

    @Override
    public void displayAlert() {
    }

    public boolean wasReasonSupplied(){
        // False when the dialog was built without the Other option.
        return (other != null)?other.isSelected():false;
    }

    public String getOtherReasonGiven(){
        // Returns the empty string when there is no Other option, and otherwise whatever text is
        // in the field, even if another reason was selected afterwards.
        return (otherReason != null)?otherReason.getText():"";
    }

    public Map<String,TextArea> getRequiredInformation(){
        // Returns the live map, not a copy, so changes to it affect later calls.
        return requiredInformationMap;
    }
}
