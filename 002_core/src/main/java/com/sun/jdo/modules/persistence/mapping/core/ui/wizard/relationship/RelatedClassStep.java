/*
 * Drives the wizard step where the user picks the related persistence class, its inverse field and
 * its primary table for one relationship field, and chooses between a direct link and a join
 * table. The constructor builds the Swing controls once. populateFromState loads them from the
 * FieldHolderState kept by the base step, and the listeners write user choices back into that
 * holder, then call setButtonStates, relatedStateChanged and fireChange. The listeners-disabled
 * flag is shared: while it is set, the handlers skip the wizard notification parts of their work,
 * which lets controls be reloaded without firing them. relatedStateChanged ends each change by
 * either asking the wizard to replace its state object or re-registering the holder's current
 * state with it.
 */
package com.sun.jdo.modules.persistence.mapping.core.ui.wizard.relationship;

import com.sun.forte4j.modules.dbmodel.TableElement;
import com.sun.jdo.api.persistence.mapping.core.FieldHolderState;
import com.sun.jdo.api.persistence.mapping.core.RelationshipState;
import com.sun.jdo.api.persistence.mapping.core.TableState;
import com.sun.jdo.api.persistence.model.Model;
import com.sun.jdo.api.persistence.model.jdo.PersistenceClassElement;
import com.sun.jdo.api.persistence.model.jdo.RelationshipElement;
import com.sun.jdo.modules.persistence.mapping.core.ui.panels.PersistenceClassSelectorPanel;
import com.sun.jdo.modules.persistence.mapping.core.util.DBListElement;
import com.sun.jdo.modules.persistence.mapping.core.util.MappingContext;
import com.sun.jdo.modules.persistence.mapping.core.util.Util;
import com.sun.jdo.spi.persistence.utility.StringHelper;
import com.sun.jdo.spi.persistence.utility.logging.Logger;
import com.sun.jdo.spi.persistence.utility.ui.CustomListCellRenderer;
import com.sun.jdo.spi.persistence.utility.ui.IconWrapper;
import com.sun.jdo.spi.persistence.utility.ui.SwingUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import org.openide.util.UserCancelException;

/**
 * Initial step for relationships. This step offers the ability to select the
 * related class and field for a relationship, and the primary table of the
 * related class. This step also offers the ability to specify direct or
 * join relationship.
 *
 */
public class RelatedClassStep extends RelationshipMappingStep {

    // string for padding;
    private static String PAD = " ";

    /**
     * A JTextPane rather than a JTextField, so that populateFromState can put an icon-styled run
     * in front of the class name when the class is not in the model.
     */
    private JTextPane relatedClassTextField;
    /**
     * Holds the schema tables as DBListElement items, with an optional IconWrapper at index 0 for
     * a stored table name that no schema table matches.
     */
    private JComboBox relatedPrimaryTableComboBox;
    /**
     * Grouped with linkWithJoinRadioButton in one ButtonGroup, so isLinkDirectly and
     * isLinkWithJoin always give opposite answers.
     */
    private JRadioButton linkDirectlyRadioButton;
    /**
     * Read-only display of this field, filled by populateFromState.
     */
    private JTextField thisFieldTextField;
    /**
     * Opens the class selector; populateFromState enables it only when JDO is exposed, this class
     * has a primary table and the field's declared type is a collection.
     */
    private JButton relatedClassButton;
    private JRadioButton linkWithJoinRadioButton;
    /**
     * Read-only; shows this class's primary table, or the "unmapped" text when it has none.
     */
    private JTextField primaryTableTextField;
    /**
     * Holds the "none" entry at index 0 followed by the inverse candidates, or an IconWrapper at
     * index 0 ahead of them when the stored inverse name is not a candidate.
     */
    private JComboBox relatedFieldComboBox;
    /**
     * Read-only display of the short name of this class.
     */
    private JTextField thisClassTextField;

    /**
     * Creates a RelatedClassStep
     * @param wizard The wizard containing this step
     */
    public RelatedClassStep(RelationshipMappingWizard wizard) {
        // The base step is set up first, because the steps below call getMappingContext on it.
        super(wizard);
        // Must run before initStyles, which adds a style to relatedClassTextField and so needs the
        // pane to exist.
        initComponents();
        // Registers the "icon" style that populateFromState looks up by name.
        initStyles();
        initAccessibility();
    }

    /**
     * Initialize the styles for the UI components in this panel.
     */
    private void initStyles() {
        // Get the font for the related class textfield.
        Font defaultFont = UIManager.getFont("Label.font");

        // Create styles for related class textfield..
        Style defaultStyle =
            StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);

        // The icon style has the default style as its parent, so font attributes set on the parent
        // below also reach text drawn in the icon style.
        Style iconStyle = relatedClassTextField.addStyle("icon", defaultStyle);
        // Set the font attributes for the related class textfield.
        StyleConstants.setFontFamily(defaultStyle, defaultFont.getFamily());
        // defaultStyle is the shared default style of the default StyleContext, so the family and
        // size set here apply to any document that resolves to that style, including the plain
        // runs inserted in populateFromState.
        StyleConstants.setFontSize(defaultStyle, defaultFont.getSize());

        // Change the related class styles for JTextPane (not other JTextComponents)
        StyleConstants.setIcon(iconStyle, Util.getIllegalIcon());
    }

    /**
     * Initialize accessibility support for this step's step panel.
     */
    private void initAccessibility() {
        // Uses the same localized text as the instruction area, so assistive tools read the step's
        // instructions.
        getAccessibleContext().setAccessibleDescription(
            getMappingContext().getString("RMW_Initial_Step_Text"));
    }

    /**
     * initializes components into the container.
     */
    private void initComponents() {
    	// Supplies every localized label, tooltip and mnemonic below by resource key.
    	MappingContext mappingContext = getMappingContext();
        GridBagConstraints gridBagConstraints;
        JTextArea relatedClassPanelTextArea = new javax.swing.JTextArea();
        JPanel classFieldTablePanel = new javax.swing.JPanel();
        JLabel thisClassLabel = new javax.swing.JLabel();
        JLabel thisFieldLabel = new javax.swing.JLabel();
        thisClassTextField = new javax.swing.JTextField();
        JLabel primaryTableLabel = new javax.swing.JLabel();
        JLabel relatedClassLabel = new javax.swing.JLabel();
        JLabel relatedFieldLabel = new javax.swing.JLabel();
        JLabel relatedPrimaryTableLabel = new javax.swing.JLabel();
        thisFieldTextField = new javax.swing.JTextField();
        primaryTableTextField = new javax.swing.JTextField();
        relatedFieldComboBox = new javax.swing.JComboBox();
        relatedPrimaryTableComboBox = new javax.swing.JComboBox();
        // Returning false from isManagingFocus makes Tab and Shift-Tab move focus out of the pane,
        // so the pane does not swallow them as text input.
        relatedClassTextField = new javax.swing.JTextPane() {

            public boolean isManagingFocus() {
                return false;
            }
        };

        relatedClassButton = new javax.swing.JButton();
        JPanel linkPanel = new javax.swing.JPanel();
        linkDirectlyRadioButton = new javax.swing.JRadioButton();
        linkWithJoinRadioButton = new javax.swing.JRadioButton();
        JLabel linkDirectImage = new javax.swing.JLabel();
        JLabel linkWithJoinImage = new javax.swing.JLabel();
        JLabel linkLabel = new javax.swing.JLabel();

        // The step has three rows: the instruction text in row 0, the class, field and table grid
        // in row 1, and the link choice panel in row 2.
        setLayout(new java.awt.GridBagLayout());
        // The small preferred and minimum sizes leave the final size to the wizard's container.
        setPreferredSize(new java.awt.Dimension(150, 25));
        setMinimumSize(new java.awt.Dimension(150, 25));
        // The text area behaves as a wrapping multi-line label: word wrap, no editing, four rows
        // of about 70 columns.
        relatedClassPanelTextArea.setWrapStyleWord(true);
        relatedClassPanelTextArea.setLineWrap(true);
        relatedClassPanelTextArea.setEditable(false);
        relatedClassPanelTextArea.setColumns(70);
        relatedClassPanelTextArea.setRows(4);

        // Set the colors to behave like JLabels.
        relatedClassPanelTextArea.setForeground(
            (Color) UIManager.getDefaults().get("Label.foreground"));
        relatedClassPanelTextArea.setFont(UIManager.getFont("Label.font"));
        relatedClassPanelTextArea.setText(
            mappingContext.getString("RMW_Initial_Step_Text"));
        relatedClassPanelTextArea.setBackground(
            (Color) UIManager.getDefaults().get("Label.background"));
        relatedClassPanelTextArea.setDisabledTextColor(
            (Color) UIManager.getDefaults().get("Label.foreground"));

        // GridBagLayout honors preferred and minimum sizes but not maximum size, so the 840 by 80
        // preferred size counts while there is room and 460 by 80 is the floor.
        relatedClassPanelTextArea.setPreferredSize(new java.awt.Dimension(840, 80));
        relatedClassPanelTextArea.setMaximumSize(new java.awt.Dimension(460, 80));
        relatedClassPanelTextArea.setMinimumSize(new java.awt.Dimension(460, 80));
        // The area is disabled so it neither takes focus nor edits; setDisabledTextColor above
        // keeps its text in label colors despite that.
        relatedClassPanelTextArea.setEnabled(false);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        // weighty 0.2 gives this row a small share of extra height, compared with 0.6 for the grid
        // row.
        gridBagConstraints.weighty = 0.2;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 10);
        add(relatedClassPanelTextArea, gridBagConstraints);

        // In this grid, columns 0 and 1 hold this class, this field and this primary table.
        // Columns 2 to 4 hold the related class, field and table, and column 4 of row 0 holds the
        // selector button.
        classFieldTablePanel.setLayout(new GridBagLayout());

        thisClassLabel.setText(mappingContext.getString("RMW_This_Class"));
        thisClassLabel.setDisplayedMnemonic(
            mappingContext.getMnemonic("RMW_Mnemonic_This_Class"));

        // Connects the mnemonic to the text field, so the key moves focus there.
        thisClassLabel.setLabelFor(thisClassTextField);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 5, 0);
        classFieldTablePanel.add(thisClassLabel, gridBagConstraints);

        thisFieldLabel.setText(mappingContext.getString("RMW_This_Field"));
        thisFieldLabel.setDisplayedMnemonic(
            mappingContext.getMnemonic("RMW_Mnemonic_This_Field"));

        thisFieldLabel.setLabelFor(thisFieldTextField);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 5, 0);
        classFieldTablePanel.add(thisFieldLabel, gridBagConstraints);

        thisClassTextField.setEditable(false);
        thisClassTextField.setPreferredSize(new java.awt.Dimension(200, 20));
        thisClassTextField.setMinimumSize(new java.awt.Dimension(200, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        // Insets of 12 on both sides separate this column from its label and from the related-side
        // labels in column 2.
        gridBagConstraints.insets = new java.awt.Insets(5, 12, 5, 12);
        classFieldTablePanel.add(thisClassTextField, gridBagConstraints);

        primaryTableLabel.setText(mappingContext.getString("LBL_Primary_Table"));
        primaryTableLabel.setDisplayedMnemonic(
            mappingContext.getMnemonic("RMW_Mnemonic_Primary_Table"));

        primaryTableLabel.setLabelFor(primaryTableTextField);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 5, 0);
        classFieldTablePanel.add(primaryTableLabel, gridBagConstraints);

        relatedClassLabel.setText(
            mappingContext.getString("LBL_Related_Class"));
        relatedClassLabel.setToolTipText(mappingContext.getString("HINT_elementClass"));
        relatedClassLabel.setDisplayedMnemonic(
            mappingContext.getMnemonic("LBL_Mnemonic_Related_Class"));

        // The mnemonic focuses the read-only pane. The class itself is changed only through
        // relatedClassButton.
        relatedClassLabel.setLabelFor(relatedClassTextField);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 0);
        classFieldTablePanel.add(relatedClassLabel, gridBagConstraints);

        relatedFieldLabel.setText(
            mappingContext.getString("LBL_Related_Field"));
        relatedFieldLabel.setToolTipText(mappingContext.getString("HINT_relatedField"));
        relatedFieldLabel.setDisplayedMnemonic(
            mappingContext.getMnemonic("LBL_Mnemonic_Related_Field"));

        relatedFieldLabel.setLabelFor(relatedFieldComboBox);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 0);
        classFieldTablePanel.add(relatedFieldLabel, gridBagConstraints);

        relatedPrimaryTableLabel.setText(mappingContext.getString("LBL_Primary_Table"));
        relatedPrimaryTableLabel.setToolTipText(mappingContext.getString("HINT_relatedPrimaryTable"));
        relatedPrimaryTableLabel.setDisplayedMnemonic(
            mappingContext.getMnemonic("LBL_Mnemonic_Primary_Table"));

        relatedPrimaryTableLabel.setLabelFor(relatedPrimaryTableComboBox);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 0);
        classFieldTablePanel.add(relatedPrimaryTableLabel, gridBagConstraints);

        thisFieldTextField.setEditable(false);
        thisFieldTextField.setPreferredSize(new java.awt.Dimension(200, 20));
        thisFieldTextField.setMinimumSize(new java.awt.Dimension(200, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 12, 5, 12);
        classFieldTablePanel.add(thisFieldTextField, gridBagConstraints);


        primaryTableTextField.setEditable(false);
        primaryTableTextField.setPreferredSize(new java.awt.Dimension(200, 20));
        primaryTableTextField.setMinimumSize(new java.awt.Dimension(200, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 12, 5, 12);
        classFieldTablePanel.add(primaryTableTextField, gridBagConstraints);

        // A DefaultComboBoxModel is required: loadRelatedFieldComboBox casts the model to that
        // class so it can insert and select items.
        relatedFieldComboBox.setModel(new DefaultComboBoxModel());
        relatedFieldComboBox.setPreferredSize(new java.awt.Dimension(200, 20));
        relatedFieldComboBox.setMinimumSize(new java.awt.Dimension(200, 20));
        relatedFieldComboBox.setRenderer(new CustomListCellRenderer());
        SwingUtils.makeLightWeight(relatedFieldComboBox);
        // A JComboBox fires item events for both the deselected and the selected item. The handler
        // ignores the event and reads the model's selection, so both calls act on the new
        // selection.
        relatedFieldComboBox.addItemListener(new java.awt.event.ItemListener() {

            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                relatedFieldComboBoxItemStateChanged(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        // Spanning columns 3 and 4 lines the combo up with the related class pane plus its button
        // in row 0.
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 12, 5, 10);
        classFieldTablePanel.add(relatedFieldComboBox, gridBagConstraints);

        // A DefaultComboBoxModel is required because loadPrimaryTableComboBox casts to it.
        relatedPrimaryTableComboBox.setModel(new DefaultComboBoxModel());
        relatedPrimaryTableComboBox.setPreferredSize(new java.awt.Dimension(200, 20));
        relatedPrimaryTableComboBox.setMinimumSize(new java.awt.Dimension(200, 20));
        relatedPrimaryTableComboBox.setRenderer(new CustomListCellRenderer());
        SwingUtils.makeLightWeight(relatedPrimaryTableComboBox);
        // As with the field combo, a single change may run the handler twice, once per item event.
        relatedPrimaryTableComboBox.addItemListener(new java.awt.event.ItemListener() {

            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                relatedPrimaryTableComboBoxItemStateChanged(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 12, 5, 10);
        classFieldTablePanel.add(relatedPrimaryTableComboBox, gridBagConstraints);

        // The line border and label background make the non-editable text pane look like a
        // read-only text field.
        relatedClassTextField.setBorder(new LineBorder((Color) UIManager.getDefaults().get(
                "TextField.inactiveForeground")));
        relatedClassTextField.setEditable(false);
        relatedClassTextField.setBackground(
            (Color) UIManager.getDefaults().get("Label.background"));
        // A height of 21 matches the selector button beside it.
        relatedClassTextField.setPreferredSize(new java.awt.Dimension(200, 21));
        relatedClassTextField.setMinimumSize(new java.awt.Dimension(200, 21));

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 12, 5, 0);
        classFieldTablePanel.add(relatedClassTextField, gridBagConstraints);

        // The button's text comes from the resource bundle, like every other label here.
        relatedClassButton.setText(mappingContext.getString("CTL_..."));
        relatedClassButton.setPreferredSize(new java.awt.Dimension(20, 21));
        relatedClassButton.setMinimumSize(new java.awt.Dimension(20, 21));
        relatedClassButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                relatedClassButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        // Horizontal fill only, so the narrow button keeps its height next to the text pane.
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 10);
        classFieldTablePanel.add(relatedClassButton, gridBagConstraints);

        // The grid occupies row 1 of the step and takes the largest share (0.6) of extra height.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 0.6;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 10, 0);

        add(classFieldTablePanel, gridBagConstraints);

        linkPanel.setLayout(new java.awt.GridBagLayout());

        linkDirectlyRadioButton.setMnemonic(
            mappingContext.getMnemonic("RMW_Mnemonic_Link_Directly"));
        // Direct linking is the initial choice; populateFromState replaces it with the choice from
        // the relationship state when there is one.
        linkDirectlyRadioButton.setSelected(true);
        linkDirectlyRadioButton.setText(mappingContext.getString("RMW_Link_Directly"));
        linkDirectlyRadioButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                linkDirectlyRadioButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.85;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 0, 10);
        linkPanel.add(linkDirectlyRadioButton, gridBagConstraints);

        linkWithJoinRadioButton.setMnemonic(
            mappingContext.getMnemonic("RMW_Mnemonic_Link_Using_Join"));
        linkWithJoinRadioButton.setText(mappingContext.getString("RMW_Link_Using_Join"));

        // The group makes the two radio buttons mutually exclusive. The buttons' models refer to
        // it, so the local variable does not need to be kept.
        ButtonGroup buttonGroup = new javax.swing.ButtonGroup();
        buttonGroup.add(linkDirectlyRadioButton);
        buttonGroup.add(linkWithJoinRadioButton);

        // Action events fire only on user clicks, not on setSelected calls, so reloading the radio
        // buttons from state does not call back into the wizard.
        linkWithJoinRadioButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                linkWithJoinRadioButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.85;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 0, 10);
        linkPanel.add(linkWithJoinRadioButton, gridBagConstraints);

        // Each icon is a classpath resource resolved from the root; getResource returns null if
        // the file is absent, and the ImageIcon constructor would then fail.
        linkDirectImage.setIcon(
            new ImageIcon(
                getClass().getResource(
                    "/com/sun/jdo/modules/persistence/mapping/core/resources/localForeign.gif")));

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        // The radio buttons take weight 0.85 and the images 0.15, so most extra width goes to the
        // button text.
        gridBagConstraints.weightx = 0.15;
        linkPanel.add(linkDirectImage, gridBagConstraints);

        linkWithJoinImage.setIcon(new ImageIcon(getClass().getResource(
                "/com/sun/jdo/modules/persistence/mapping/core/resources/join.gif")));

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.15;
        linkPanel.add(linkWithJoinImage, gridBagConstraints);

        linkLabel.setText(
            mappingContext.getString("RMW_Relationship_Navigation_Text"));
        // Labels the whole link panel for accessibility; the label has no mnemonic.
        linkLabel.setLabelFor(linkPanel);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 5, 10);
        // The label spans both columns above the two radio button and image rows.
        linkPanel.add(linkLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 0.2;
        // The large bottom inset keeps the link choices toward the top of the step.
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 100, 0);
        add(linkPanel, gridBagConstraints);

    }

    /**
     * Stores the picked table as the related class's table state, then updates buttons and
     * notifies the wizard. The holder write happens even while listeners are disabled; only the
     * placeholder removal and the notifications are skipped then.
     */
    private void relatedPrimaryTableComboBoxItemStateChanged(java.awt.event.ItemEvent evt) {
        Object element = relatedPrimaryTableComboBox.getModel().getSelectedItem();

        // check if selected class is a dblist element
        if (element instanceof DBListElement) {
            // The instanceof check means a selected IconWrapper placeholder is never written to
            // the holder as a table.
            FieldHolderState holder = getHolderState();
            RelationshipElement relationshipElement = getField();
            String relatedClass = holder.getCurrentRelatedClass(relationshipElement);
            // The DBListElement wraps the schema table; its first element is the TableElement
            // itself.
            TableElement primaryTable = (element != null)
                                        ? (TableElement) ((DBListElement) element).
                                                             getFirstElement()
                                        : null;
            // first set the default table state for the class
            holder.setTableState(relatedClass, primaryTable);
        }

        // Steps that reload the controls with listeners disabled skip the button update and change
        // notification.
        if (!areListenersDisabled()) {
            // Make sure that the invalid table label is removed if the user
            // changes the selection.
            if ((relatedPrimaryTableComboBox.getSelectedIndex() != 0)
                && (relatedPrimaryTableComboBox.getItemAt(
                        0) instanceof IconWrapper)) {
                // The placeholder is kept while it is itself selected. For example, with
                // [IconWrapper "T0", T1, T2], choosing T1 at index 1 removes the placeholder, and
                // T1 moves to index 0.
                relatedPrimaryTableComboBox.removeItemAt(0);
            }

            // Calls setButtonStates(true), which leads to relatedStateChanged(true) and has the
            // wizard replace its state object.
            setButtonStates();
            // Notifies listeners that this step's validity or contents may have changed.
            fireChange();
        }
    }

    /**
     * Handles a change of inverse field. It records the chosen inverse, or none, in the holder,
     * and replaces the relationship state only when that does not throw away a completed mapping
     * in favour of an incomplete one.
     */
    private void relatedFieldComboBoxItemStateChanged(java.awt.event.ItemEvent evt) {
        Object selected = relatedFieldComboBox.getModel().getSelectedItem();

        // Candidates and the "none" entry are strings; the IconWrapper placeholder is not, so
        // selecting it changes nothing.
        if (selected instanceof String) {
            FieldHolderState holder = getHolderState();
            RelationshipElement relationshipElement = getField();
            RelationshipState oldState =
                holder.getCurrentStateForField(relationshipElement);
            String relatedClass = holder.getCurrentRelatedClass(relationshipElement);
            MappingContext context = getMappingContext();
            String inverse = (String) selected;
            RelationshipState inverseState = null;

            // Determine the actual relatedField based on the value 
            //
            RelationshipElement relatedField = null;
            
            // if none is selected it means that there is no inverse
            //
            if (context.getString("VALUE_none").equals(inverse)) {
                // Choosing the localized "none" entry means the relationship has no inverse field.
                inverse = null;
            }
            // With no related class set, no inverse can be resolved and relatedField stays null.
            if (inverse != null && relatedClass != null) {
                // The related class may not be in the model, in which case no inverse element is
                // bound.
                PersistenceClassElement pClass = context.getModel().
                                     getPersistenceClass(relatedClass);
                relatedField = (pClass != null)? 
                                     pClass.getRelationship(inverse): 
                                     null;
            }

            // set the current related field. So that it 
            // can be used bundled with the returned state
            // from RelationshipState.getInverseStateForField().
            //
            holder.setCurrentRelatedField(relationshipElement, relatedField);

            // When there is no inverse, inverseState stays null, so only a missing or incomplete
            // old state can lead to a replacement below.
            inverseState = (inverse != null) ? 
                RelationshipState.getInverseStateForField(holder, relationshipElement) : null;

            /**
             * An existing complete state is not thrown away, unless the
             * inverse state is complete as well.
             */
            if (((oldState == null) 
                  || !oldState.getColumnPairState().hasCompleteRows()
                  || ((inverseState != null)
                      && inverseState.getColumnPairState().hasCompleteRows())) 
            && !areListenersDisabled()) {
                // For example, if the old state has complete column pairs and the inverse state is
                // missing, the old state is kept. If the old state is incomplete,
                // relatedStateChanged(true) makes the wizard replace it.
                relatedStateChanged(true);
            }

            // Make sure that the invalid field label is removed if the user changes the selection.
            if (!areListenersDisabled() && 
                     (relatedFieldComboBox.getSelectedIndex() != 0) && 
                     (relatedFieldComboBox.getItemAt(0) instanceof IconWrapper)) {
                // Works the same way as the table combo: once another entry is selected, the stale
                // placeholder at index 0 is removed.
                relatedFieldComboBox.removeItemAt(0);
            }
        }
    }

    // safe start-stop for recursion during launch of selector panel
    private boolean _launchingSelectorPanel = false;

    // Action for selecting related class
    /**
     * Launches the persistence class selector panel; reentrant launches
     * are ignored while the panel is up.
     *
     * Thus, we need to be careful about when we replace a mapping-role
     * primitive state and when we rebind from the current state.
     *
     */
    private void relatedClassButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // While the selector is open, another click is ignored because the flag is still set.
        if (!_launchingSelectorPanel) {
            // The flag is set before launching, and the finally block clears it on success, on
            // cancel and on any exception.
            _launchingSelectorPanel = true;
            try { // enable safe stop-start on reentrancy
                FieldHolderState holder = getHolderState();
                RelationshipElement relationshipElement = getField();
                String currentClass = holder.getCurrentRelatedClass(relationshipElement);
                // Supplies the model, the strings and the JDO-exposure setting used below.
                MappingContext context = getMappingContext();

                // pre-select the current persistence class
                PersistenceClassElement existingElement =
                    ((currentClass != null)
                     ? context.getModel().getPersistenceClass(currentClass)
                     : null);
                // The selector receives the title, the class to preselect, the name of this
                // field's declaring class and this class's current schema name. A cancel arrives
                // as UserCancelException.
                PersistenceClassElement selectedClass =
                    PersistenceClassSelectorPanel.launchWindow(context.getString(
                            "TITLE_Select_Persistence_Class"), existingElement,
                                                               relationshipElement.
                                                                   getDeclaringClass().
                                                                   getName(),
                                                               holder.
                                                                   getTableState().
                                                                   getCurrentSchemaName(),
                                                               context);

                // Choosing nothing, or the class that is already related, leaves the holder and
                // the controls unchanged.
                if ((selectedClass != null)
                        && !selectedClass.equals(existingElement)) {
					
					String relatedClass = (selectedClass != null)
                                          ? selectedClass.getName() : null;

					// first we need to obtain the objects to compare, so 
					// fetch the data from the holder
					RelationshipState old = holder.getCurrentStateForField(relationshipElement);
					// The inverse name bound before the class change; it is checked against the
					// new class below.
					String inverseName = holder.getCurrentRelatedFieldName(relationshipElement);
					/**
					 * If the class was changed but has a default inverse, then keep
					 * the data.
					 * 
					 * We no longer check for non-null inverses here, since we
					 * will be validating the inverse name anyway.
					 */
					
					boolean hasMapping = (old != null) && old.getColumnPairState().hasCompleteRows();
					// A null or empty inverse name counts as no inverse.
					boolean hasInverse = !StringHelper.isEmpty(inverseName);
					// Defaults to legal, so the no-mapping branch and a missing current class
					// leave it true.
					boolean isLegalInverse = true;
					
                    // First we will check for any problems with discarding the state.
                    //
                    boolean replace = true;

                    // The decision works as follows. Without a complete mapping, the state is kept
                    // only if a legal inverse name exists on the new class. With a complete
                    // mapping and a resolvable current class, it is kept if the holder accepts the
                    // mapping for the new class and any inverse is legal. Every other case
                    // replaces it. For example, a complete mapping to class A, a switch to B, a
                    // legal mapping and no inverse give replace = false.
                    if (!hasMapping) {
                        // change the related field if necessary
                        if (hasInverse && isLegalInverse(relatedClass, inverseName)) {
							replace = false;
                        }
                    }
                    // if the state is complete, we must check the inverse state
                    else if (currentClass != null && existingElement != null) { 
						
						// Having no inverse counts as legal here. An inverse name must resolve on
						// the new class and pass the checks in isLegalInverse.
						isLegalInverse = !hasInverse || isLegalInverse(relatedClass, inverseName);
							
                        // pass the constraint that the new class has a compatible existing mapping
                        if (holder.isLegalMappingForRelatedClass(relationshipElement, relatedClass) 
							    && isLegalInverse) {
								// The new related class is okay
								// when the user did not change the existing class, we need to 
								// notify the user to reconcile the relationship
								// when the new related class has an inverse field, we rebind it.
                                replace = false;
                        }
                    }

                    // The current related class will always overwritten unless the class pre-existed
                    // however we only want to manipulate the inverse when we are replacing
                    // 
                    if (!replace) {
                        // Do not replace the class, instead just bind it in the holder.
                        // For the O2M case, it will register both sides.
                        //
                        holder.replaceFieldState(relationshipElement, holder.getCurrentStateForField(relationshipElement)); // doesn't hurt to re-register
						// In both keep paths, a non-empty inverse name was accepted by
						// isLegalInverse, which returns false when the name does not resolve on
						// the new class, so this lookup finds the element.
						if (hasInverse) {
							// Looks the inverse up by name on the newly selected class, since the
							// element bound before belonged to the old class.
							RelationshipElement inverseElement = selectedClass.getRelationship(inverseName);
							// Binds the inverse from the new class as the current related field.
							holder.setCurrentRelatedField(relationshipElement, inverseElement);
						}
                    }
                    else {
                        // Unregister the related field so that the next popultate deal with it appropriately.
                        // Note that we are not just going to leave the previous related field intact
                        // because the user MAY have changed the right hand side.
                        holder.setCurrentRelatedField(relationshipElement, null);
                    }

                    // set the curret related class as desired for rebinding
					// find the related class
                    holder.setCurrentRelatedClass(relationshipElement, relatedClass);

                    // The related class must already be set in the holder, since populating reads
                    // the class, its table state and its field candidates from there. Loading the
                    // controls changes no state: the decision above is applied below.
                    setListenersDisabled(true);
                    // The replace decision is passed on, but populateFromState reloads the
                    // controls the same way in both cases.
                    populateFromState(replace);
                    // Re-enabled before the calls below, so setButtonStates can reach
                    // relatedStateChanged and apply the replace decision.
                    setListenersDisabled(false);

                    if (!areListenersDisabled()) {
                        // Passing replace on makes relatedStateChanged either swap in a new state
                        // object or re-register the kept state.
                        setButtonStates(replace);
                        // Tells the wizard that this step has changed after the class switch.
                        fireChange();
                    }
                }
            }
            catch (UserCancelException e) {
                // A cancelled selector changes nothing; the finally block still clears the
                // reentrancy flag.
                return; // do nothing
            }
            finally {
                // Without this reset, every later click on the selector button would be ignored.
                _launchingSelectorPanel = false;
            }
        }
    }

    private void linkWithJoinRadioButtonActionPerformed(java.awt.event.ActionEvent evt) {

        // Reached only on a user click. The wizard records the join choice, then fireChange lets
        // it re-evaluate this step.
        wizard.setLinkWithJoin();
        fireChange();
    }

    private void linkDirectlyRadioButtonActionPerformed(java.awt.event.ActionEvent evt) {

        // Reached only on a user click, like the join button; the wizard records the direct-link
        // choice.
        wizard.setLinkDirectly();
        fireChange();
    }

    /**
     * Gets the subtitleKey attribute of the RelatedClassStep object
     */
    protected String getSubtitleKey() {
        // Returns a resource key, not display text.
        return "RMW_Initial_Setup_Step";
    }

    /**
     * Returns true if the field has a legal inverse on the related class
     * determined by the bindings in the current holder.
     */
    private boolean isLegalInverse(String newClass, String currentInverseName) {
        // Resolves the inverse by name on newClass. A null name gives false, and newClass must be
        // in the model for the lookup to succeed.
        Model model = getMappingContext().getModel();
        RelationshipElement inverse = (currentInverseName != null? model.getPersistenceClass(newClass).getRelationship(currentInverseName): null);

        // check the current state of the related field
        //
        if (inverse != null) {
            FieldHolderState holder = getHolderState();
            // Without a related holder state for the inverse, the method falls through and returns
            // false.
            FieldHolderState relatedState = holder.getRelatedState(inverse);
            if (relatedState != null) {
                // If the inverse already points back at this exact field, the method returns true
                // below.
                RelationshipElement inverseInverse = relatedState.getCurrentRelatedField(inverse);
                RelationshipElement field = getField();
                // Compares references, so only the same RelationshipElement instance counts as
                // pointing back.
                if (inverseInverse != field) {
                    String inverseName = relatedState.getCurrentRelatedFieldName(inverse);
                    String inverseClass = relatedState.getCurrentRelatedClass(inverse);
                    // The class related before the change; it is used when the inverse's recorded
                    // class cannot be resolved in the model.
                    String oldClass = holder.getCurrentRelatedClass(field);
                    // A null mapping class means the old related class is not resolvable in the
                    // model.
                    Object oldElement = model.getMappingClass(oldClass);
                    // For example, with old class "X" missing from the model and an inverse whose
                    // recorded class is "X", the check passes. The name check must then also pass.
                    boolean oldHasThisInverse = oldElement == null && inverseClass != null
                            && inverseClass.equals(oldClass);
                    // If the inverse class cannot be resolved, then
                    // its related class should be the same as old related class
                     
                    return (inverseName != null && inverseName.equals(field.getName())
                            && inverseClass != null &&
                            (oldHasThisInverse || inverseClass.equals(newClass)));
                }
                // else return true because this new mapping would
                // satisfy the inverse
                return true;
            }
        }
        // Reached when there is no inverse name, no inverse element of that name, or no related
        // holder state for it.
        return false;
    }

    /**
     * Populates the components of this step from the holder state.
     */
    protected void populateFromState() {
        // A plain reload uses the replace variant.
        populateFromState(true);
    }

    /**
     * Populates the components of this step from the holder state.
     */
    protected void populateFromState(boolean replace) {
        // Fills every control from the holder: text fields, the inverse combo, the styled class
        // name, the selector button, the table combo and the link choice.
        FieldHolderState holder = getHolderState();
        RelationshipElement field = getField();
        RelationshipState relationshipState = getRelationshipState();
        String relatedClass = holder.getCurrentRelatedClass(field); // come from field object
        MappingContext context = getMappingContext();
        Model model = context.getModel();
        // Uses the declared type of the field on its class. Only collection-typed fields enable
        // the class selector button.
        boolean isCollection = model.isCollection(model.getFieldType(field.getDeclaringClass().getName(),
                field.getName()));
        // Without a primary table for this class, the selector button and the dependent controls
        // stay disabled.
        boolean hasPrimary = hasPrimaryTableName();
        // Only checks that a name is set; setButtonStates also requires the class to exist in the
        // model.
        boolean hasRelatedClass = (relatedClass != null);
        TableState relatedState = holder.getTableState(relatedClass);
        Style defaultStyle =
            StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
        Document doc = relatedClassTextField.getDocument();
        // Null when the name is not in the model; this decides whether the warning icon is shown.
        PersistenceClassElement relatedClassElement = hasRelatedClass
                                                      ? model.getPersistenceClass(relatedClass)
                                                      : null;
        String shortRelatedClass = getShortRelatedClassName();

        // load text fields
        thisClassTextField.setText(getShortClassName());
        // Shows the field's toString form as the field name.
        thisFieldTextField.setText(field.toString());
        primaryTableTextField.setText((hasPrimary)
                                      ? getPrimaryTableName() : context.getString("VALUE_unmapped"));

        // An inverse name that is not among the candidates appears as an iconified placeholder at
        // index 0.
        loadRelatedFieldComboBox(holder.getCurrentRelatedFieldName(field));

        try {
            // Clears the document so the class name is rebuilt from scratch on each populate.
            doc.remove(0, doc.getLength()); // erase old text
            // The icon run is added only for a non-empty name that is neither in the model nor the
            // localized "related class" text. For example, an unknown "Foo" shows as
            // [icon][space]Foo.
            if ((relatedClassElement == null) && 
                    !StringHelper.isEmpty(shortRelatedClass) &&
                    !shortRelatedClass.equals(context.getString("VALUE_related_class"))) {
                // add the icon, since it isn't an existing class.
                doc.insertString(doc.getLength(), PAD,
                    relatedClassTextField.getStyle("icon"));
                // A plain space separates the icon from the class name.
                doc.insertString(doc.getLength(), PAD, defaultStyle);
            }
            doc.insertString(doc.getLength(), shortRelatedClass, defaultStyle);
        }
        catch (BadLocationException e) {
            // If the styled insert fails, the exception is logged and the plain name is shown
            // without an icon.
            context.getLogger().log(Logger.INFO,
                "mapping.module.bad_location_exception", e);
            relatedClassTextField.setText(shortRelatedClass);
        }

        // All three conditions must hold: JDO exposed, a primary table for this class, and a
        // collection-typed field.
        relatedClassButton.setEnabled((context.isJDOExposed() && hasPrimary && isCollection));

        // relatedState is read only when a related class name is set; otherwise null is passed and
        // no table is preselected.
        loadPrimaryTableComboBox(
            (hasRelatedClass) ? relatedState.getCurrentPrimaryTableName() : null);

        // With no relationship state the step defaults to a direct link; otherwise the state's
        // join flag decides.
        if (relationshipState == null) {
            linkDirectlyRadioButton.setSelected(true);
        }
        else {
            if (relationshipState.isJoinRelationship()) {
                linkWithJoinRadioButton.setSelected(true);
            }
            else {
                linkDirectlyRadioButton.setSelected(true);
            }
        }
    }

    /**
     * Updates the enabled state of the components of this step.
     */
    protected void setButtonStates() {
        // The public variant treats any state change as a replacement.
        setButtonStates(true);
    }

    /**
     * Enables the dependent combos from the holder's current values and, unless listeners are
     * disabled, hands the state change to relatedStateChanged.
     */
    private void setButtonStates(boolean replace) {
        FieldHolderState holder = getHolderState();
        RelationshipElement field = getField();
        String relatedClass = holder.getCurrentRelatedClass(field);
        MappingContext context = getMappingContext();
        PersistenceClassElement existingElement = (relatedClass != null)
                                                  ? context.getModel().getPersistenceClass(relatedClass)
                                                  : null;
        // Unlike populateFromState, this requires the related class to exist in the model, not
        // just a name to be set.
        boolean hasRelatedClass = (existingElement != null);
        boolean hasPrimary = hasPrimaryTableName();

        TableState relatedState = holder.getTableState(relatedClass);
        // The related class's mapped primary table; when it exists, the table combo is locked.
        String relatedPrimaryName = (relatedState != null)
                                    ? relatedState.getMappedPrimaryTableName()
                                    : null;
        // The table combo is enabled only when this class has a primary table, the related class
        // exists, the related table state is not the same object as this class's table state, and
        // that state has no mapped primary table.
        relatedPrimaryTableComboBox.setEnabled(hasPrimary && hasRelatedClass 
            && (relatedState != holder.getTableState())
            && ((relatedState == null || StringHelper.isEmpty(relatedPrimaryName))));

        // The inverse combo is enabled under the same JDO and primary table conditions as the
        // selector button, plus an existing related class.
        relatedFieldComboBox.setEnabled(context.isJDOExposed() && hasPrimary
                                        && hasRelatedClass);

        // Steps that reload controls with listeners disabled skip relatedStateChanged, and so
        // leave the wizard's state object alone.
        if (!areListenersDisabled()) {
            relatedStateChanged(replace);
        }
    }


    /**
     * Load the related field combo box with the candidate fields, with the
     * given field selected.
     */
    private void loadRelatedFieldComboBox(String selection) {
        // The candidates are copied into a new list, so inserting "none" does not modify the list
        // the holder returned.
        ArrayList candidates = new ArrayList(getHolderState().
                getSortedRelatedFieldCandidates(getField()));
        DefaultComboBoxModel comboModel = (DefaultComboBoxModel) relatedFieldComboBox.
                getModel();

        // "none" is always at index 0 among the real entries; a placeholder, when added, goes in
        // front of it.
        candidates.add(0, getMappingContext().getString("VALUE_none"));
        SwingUtils.replaceItems(comboModel, candidates);

        // For a null selection, no entry is selected explicitly here.
        if (selection != null) {
            // Exact string match; a candidate with different letter case would not match.
            if (candidates.contains(selection)) {
                comboModel.setSelectedItem(selection);
            }
            else if (selection.trim().length() > 0) {// add it as the selected but illegal item
                // A non-blank name that is not a candidate is shown with the illegal icon and
                // selected. A whitespace-only name gets no explicit selection.
                IconWrapper iconWrapper =
                    new IconWrapper(selection, Util.getIllegalIcon());
                comboModel.insertElementAt(iconWrapper, 0);
                comboModel.setSelectedItem(iconWrapper);
            }
        }
    }


    /**
     * Load the primary table combo box with schema table names, with default
     * table selected.
     *
     */
    private void loadPrimaryTableComboBox(String tableName) {
        String unmapped = getMappingContext().getString("VALUE_unmapped");
        // Table names come from this class's schema, since the related class is expected to use
        // the same schema.
        DBListElement[] tables = DBListElement.convertArray(getHolderState().
                getTableState().getSortedSchemaTables(), unmapped, false);
        DefaultComboBoxModel comboModel = (DefaultComboBoxModel) relatedPrimaryTableComboBox.
                getModel();
        // Resolves the name to a schema table before the items are replaced; null means no table
        // of that name.
        TableElement selection = getTable(tableName);
        SwingUtils.replaceItems(comboModel, Arrays.asList(tables)); // reset table names

        if (selection != null) {
            // Selects a new wrapper around the resolved table built with the same "unmapped" text
            // as the list items.
            comboModel.setSelectedItem(new DBListElement(selection, unmapped));
        }
        else if (!StringHelper.isEmpty(tableName)) {
            // A non-empty name with no matching schema table is shown as an iconified placeholder
            // at index 0 and selected.
            IconWrapper iconWrapper =
                new IconWrapper(tableName, Util.getIllegalIcon());
            comboModel.insertElementAt(iconWrapper, 0);
            comboModel.setSelectedItem(iconWrapper);
        }
    }

    /**
     * Gets the primaryTableName from the holder
     */
    private String getPrimaryTableName() {
        FieldHolderState holder = getHolderState();
        TableState tableState = (holder != null)
                                ? holder.getTableState() : null;
        // Returns null when there is no holder, no table state, or no current primary table.
        return (tableState != null) ? tableState.getCurrentPrimaryTableName() : null;
    }

    /**
     * Whether the step state is sufficiently complete to specify a related
     * class only.
     */
    private boolean hasPrimaryTableName() {
        // Null and empty names both count as missing.
        return !StringHelper.isEmpty(getPrimaryTableName());
    }

    /**
     * Returns true if this step satisfies the <em>minimum</em> dependencies
     * required to specify a related class in a class mapping.
     *
     *
     */
    public boolean isValid() {
        // The step is valid only when this class has a primary table and a related primary table
        // is chosen.
        return hasPrimaryTableName() && (getRelatedPrimaryTable() != null);
    }

      /** Returns true if user has selected to link the relationship
     *  using  a join table
     */
    public boolean isLinkWithJoin() {
        // Reads the radio button directly, so the value follows the last user click or the last
        // populate.
        return linkWithJoinRadioButton.isSelected();
    }

        /** Returns true if user has selected to link the relationship directly,
     *  without the use of a join table
     */
    public boolean isLinkDirectly() {
        return linkDirectlyRadioButton.isSelected();
    }

    protected void setLinkDirectly() {
        // Programmatic selection fires no action event, so the wizard is not called back.
        linkDirectlyRadioButton.setSelected(true);
    }

    protected void setLinkWithJoin() {
        // Like setLinkDirectly, this selects the button without notifying the wizard.
        linkWithJoinRadioButton.setSelected(true);
    }

    protected void initGUI()
        throws Exception {
    }

    /**
     * Applies a state change. If replace is set the wizard rebuilds its state object. Otherwise
     * the existing state is kept, rebuilt as a default state only when its column pairs are
     * incomplete, and handed back to the wizard.
     */
    private void relatedStateChanged(boolean replace) {
        FieldHolderState holder = getHolderState();
        
        // for cases where replace was not performed, we simply update
        // the state.
        if (replace) {
            // In the replace case, the holder's current state is not touched here.
            wizard.replaceStateObject(false);
        } else {
            RelationshipElement field = getField();
            // Only called with replace false from the selector button path, where a current state
            // for the field is expected.
            RelationshipState state = holder.getCurrentStateForField(field);
            // A complete state is kept as it is. An incomplete one is regenerated from the
            // wizard's join table and the current link choice.
            if (!state.getColumnPairState().hasCompleteRows()) {
                // Read before the rebuild so the inverse binding can be restored after it.
                RelationshipElement relatedField = holder.getCurrentRelatedField(field);
                holder.addDefaultStateForField(field, 
                        wizard.getJoinTable(), 
                        isLinkWithJoin(), false);
                // Puts back the related field read before the rebuild, so the kept inverse
                // survives it.
                holder.setCurrentRelatedField(field, relatedField);
            }
            // Marks the step for repopulation, since the controls may no longer match the state
            // handed to the wizard.
            setNeedsPopulate(true);
            // Passes the current state, rebuilt or not, to the wizard as its data object.
            wizard.replaceDataObject(
                holder.getCurrentStateForField(field));
        }
    }
}
