/*
 * Builds the wizard page that shows how a relationship field is mapped through a join table to the
 * related class, and fills that page from the wizard's relationship state. The constructor runs in
 * a fixed order: it lays out the form, passes the empty tablePanel to addRelationshipTablePanel,
 * and then sets accessible descriptions. populateFromState copies the related class, related field
 * and join table name into read-only text fields and loads the table from the state's associated
 * column pair state. The header getters read row 2 of the table panel's column headers.
 * getColumnsForHeader turns one of those headers into the join or foreign column list.
 */
package com.sun.jdo.modules.persistence.mapping.core.ui.wizard.relationship;

import com.sun.jdo.api.persistence.mapping.core.PairState;
import com.sun.jdo.api.persistence.mapping.core.RelationshipState;
import com.sun.jdo.modules.persistence.mapping.core.util.MappingContext;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;

public class MapJoinToForeignKeyStep extends MapToKeyStep {
    /**
     * The three text fields are display-only, because initComponents makes them non-editable. They
     * get their text only in populateFromState.
     */
    private JTextField relatedClassTextField;
    private JTextField joinTableTextField;
    private JTextField relatedFieldTextField;
    /**
     * This container is created in initComponents and placed in row 2 of the page. The constructor
     * then passes it to addRelationshipTablePanel.
     */
    private JPanel tablePanel;


    public MapJoinToForeignKeyStep(RelationshipMappingWizard wiz) {
        // The 2 is the same index that getLocalHeader and getForeignHeader use to pick header row
        // 2. The local-to-foreign step passes 0 and reads row 0.
        super(wiz, 2);
        initComponents();
        // initComponents must run first, since tablePanel is null until it is created there.
        addRelationshipTablePanel(tablePanel);
        // This runs after the table panel has been handed over, because it sets a description on
        // getTablePanel().
        initAccessibility();
    }

    private void initAccessibility() {

        MappingContext mc = getMappingContext();
        // The page and its table panel get the same resource texts that the top and bottom text
        // areas display.
        getAccessibleContext().setAccessibleDescription(
            mc.getString("RMW_Map_To_Key_Join_To_Foreign_Top_Text"));

        getTablePanel().getAccessibleContext().setAccessibleDescription(
            mc.getString("RMW_Map_To_Key_Join_To_Foreign_Bottom_Text"));
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        MappingContext mc = getMappingContext();
        JTextArea mapJoinToForeignTopTextArea = new JTextArea();
        JPanel joinClassFieldPanel = new JPanel();
        JLabel relatedClassLabel = new JLabel();
        JLabel relatedFieldLabel = new JLabel();
        JLabel joinTableLabel = new JLabel();
        relatedClassTextField = new JTextField();
        relatedFieldTextField = new JTextField();
        joinTableTextField = new JTextField();
        tablePanel = new JPanel();
        JTextArea mapJoinToForeignBottomTextArea = new JTextArea();
        
        // The page is one column of four rows: top text in row 0, field panel in row 1, tablePanel
        // in row 2 and bottom text in row 3. Spare height is split by weighty 0.2, 0.1, 0.5 and
        // 0.2. With 100 spare pixels the table row gets 50, each text row gets 20 and the field
        // panel gets 10.
        setLayout(new GridBagLayout());
        
        // The text area is set up to look like a wrapped, multi-line label: it is not editable, it
        // is disabled, and it uses the label font and colours.
        mapJoinToForeignTopTextArea.setWrapStyleWord(true);
        mapJoinToForeignTopTextArea.setLineWrap(true);
        mapJoinToForeignTopTextArea.setEditable(false);
        mapJoinToForeignTopTextArea.setColumns(70);
        mapJoinToForeignTopTextArea.setRows(2);
        mapJoinToForeignTopTextArea.setForeground((Color)UIManager.getDefaults().get("Label.foreground"));
        mapJoinToForeignTopTextArea.setFont(UIManager.getFont("Label.font"));
        mapJoinToForeignTopTextArea.setText(mc.getString("RMW_Map_To_Key_Join_To_Foreign_Top_Text"));
        mapJoinToForeignTopTextArea.setBackground((Color)UIManager.getDefaults().get("Label.background"));
        // A disabled text area would otherwise paint its text in the look and feel's greyed
        // colour. Using the label foreground keeps the text readable.
        mapJoinToForeignTopTextArea.setDisabledTextColor((Color)UIManager.getDefaults().get("Label.foreground"));
        mapJoinToForeignTopTextArea.setMinimumSize(new Dimension(460, 80));
        mapJoinToForeignTopTextArea.setEnabled(false);
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.weighty = 0.2;
        gridBagConstraints1.insets = new Insets(10, 10, 0, 10);
        add(mapJoinToForeignTopTextArea, gridBagConstraints1);
        
        // In this sub-panel, the join table label and field sit in columns 0 and 1 of row 0.
        // Related class is in columns 2 and 3 of row 0, and related field in columns 2 and 3 of
        // row 1. Columns 0 and 1 of row 1 stay empty.
        joinClassFieldPanel.setLayout(new GridBagLayout());
        
        relatedClassLabel.setText(mc.getString("LBL_Related_Class"));
        relatedClassLabel.setToolTipText(mc.getString("HINT_elementClass"));
        relatedClassLabel.setDisplayedMnemonic(mc.getMnemonic("LBL_Mnemonic_Related_Class"));
        relatedClassLabel.setLabelFor(relatedClassTextField);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new Insets(5, 10, 5, 10);
        joinClassFieldPanel.add(relatedClassLabel, gridBagConstraints1);
        
        relatedFieldLabel.setText(mc.getString("LBL_Related_Field"));
        relatedFieldLabel.setToolTipText(mc.getString("HINT_relatedField"));
        relatedFieldLabel.setDisplayedMnemonic(mc.getMnemonic("LBL_Mnemonic_Related_Field"));
        relatedFieldLabel.setLabelFor(relatedFieldTextField);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new Insets(5, 10, 5, 10);
        joinClassFieldPanel.add(relatedFieldLabel, gridBagConstraints1);
        
        joinTableLabel.setText(mc.getString("RMW_Join_Table"));
        joinTableLabel.setDisplayedMnemonic(mc.getMnemonic("RMW_Mnemonic_Join_Table"));
        joinTableLabel.setLabelFor(joinTableTextField);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new Insets(5, 10, 5, 10);
        joinClassFieldPanel.add(joinTableLabel, gridBagConstraints1);
        
        // Each text field has weightx 50 and the labels have weight 0. So all spare width goes to
        // columns 1 and 3, in equal halves.
        relatedClassTextField.setEditable(false);
        relatedClassTextField.setPreferredSize(new Dimension(150, 16));
        relatedClassTextField.setMinimumSize(new Dimension(150, 16));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 3;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.weightx = 50.0;
        gridBagConstraints1.insets = new Insets(5, 10, 5, 10);
        joinClassFieldPanel.add(relatedClassTextField, gridBagConstraints1);
        
        relatedFieldTextField.setEditable(false);
        relatedFieldTextField.setPreferredSize(new Dimension(150, 16));
        relatedFieldTextField.setMinimumSize(new Dimension(150, 16));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 3;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.weightx = 50.0;
        gridBagConstraints1.insets = new Insets(5, 10, 5, 10);
        joinClassFieldPanel.add(relatedFieldTextField, gridBagConstraints1);
        
        joinTableTextField.setEditable(false);
        joinTableTextField.setPreferredSize(new Dimension(150, 16));
        joinTableTextField.setMinimumSize(new Dimension(150, 16));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.weightx = 50.0;
        gridBagConstraints1.insets = new Insets(5, 10, 5, 10);
        joinClassFieldPanel.add(joinTableTextField, gridBagConstraints1);
        
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.weightx = 0.5;
        gridBagConstraints1.weighty = 0.1;
        gridBagConstraints1.insets = new Insets(0, 0, 10, 0);
        add(joinClassFieldPanel, gridBagConstraints1);
        
        // The panel is left empty here; its content is supplied only after the constructor passes
        // it to addRelationshipTablePanel.
        tablePanel.setLayout(new GridBagLayout());
        
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.weighty = 0.5;
        add(tablePanel, gridBagConstraints1);
        
        mapJoinToForeignBottomTextArea.setWrapStyleWord(true);
        mapJoinToForeignBottomTextArea.setLineWrap(true);
        mapJoinToForeignBottomTextArea.setEditable(false);
        mapJoinToForeignBottomTextArea.setColumns(70);
        mapJoinToForeignBottomTextArea.setRows(2);
        mapJoinToForeignBottomTextArea.setForeground((Color)UIManager.getDefaults().get("Label.foreground"));
        mapJoinToForeignBottomTextArea.setFont(UIManager.getFont("Label.font"));
        mapJoinToForeignBottomTextArea.setText(mc.getString("RMW_Map_To_Key_Join_To_Foreign_Bottom_Text"));
        mapJoinToForeignBottomTextArea.setBackground((Color)UIManager.getDefaults().get("Label.background"));
        mapJoinToForeignBottomTextArea.setDisabledTextColor((Color)UIManager.getDefaults().get("Label.foreground"));
        mapJoinToForeignBottomTextArea.setPreferredSize(new Dimension(840, 34));
        mapJoinToForeignBottomTextArea.setMinimumSize(new Dimension(460, 80));
        mapJoinToForeignBottomTextArea.setEnabled(false);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.weighty = 0.2;
        gridBagConstraints1.insets = new Insets(10, 10, 0, 10);
        add(mapJoinToForeignBottomTextArea, gridBagConstraints1);
        
    }//GEN-END:initComponents


    /**
     * Constant resource key identifying this join-to-foreign step, returned unchanged.
     */
    protected String getSubtitleKey() {
        return "RMW_Map_To_Key_Join_To_Foreign_Step";
    }

    protected String getImageName() {
        return "joinForeign.gif";
    }

    /**
     * Returns null when there is no relationship state. Otherwise it returns the associated column
     * pair state, which populateFromState loads into the table.
     */
    protected PairState getPairState() {
        RelationshipState rs = getRelationshipState();
        return (rs != null) ? rs.getAssociatedColumnPairState() : null;
    }

    /**
     * The related class and field names are always written. If there is no relationship state, the
     * method stops there.
     */
    protected void populateFromState() {
        RelationshipState rs = getRelationshipState();
        relatedClassTextField.setText(getShortRelatedClassName());
        relatedFieldTextField.setText(getRelatedFieldName());
        if (rs != null) {
            String jt = rs.getJoinTable();
            // The cell editors are refreshed whenever a state exists, even when jt is null and no
            // rows are loaded.
            updateCellEditors();
            if (jt != null) {
                populateTableFromColumns(getPairState());
                // The join table name and the column rows are set only when the state has a join
                // table. When jt is null, this field keeps whatever text it already had.
                joinTableTextField.setText(jt);
            }
        }
    }

    /**
     * Row 2 of the column header array holds this step's headers: index 0 is the local side and
     * index 1 is the foreign side.
     */
    protected String getLocalHeader() {
        return getTablePanel().getColumnHeader()[2][0];
    }

    protected String getForeignHeader() {
        return getTablePanel().getColumnHeader()[2][1];
    }

    protected List getColumnsForHeader(String theHeader) {
        // The header is compared with equals against the two header strings, so theHeader must not
        // be null. The local header yields getJoinColumns(), the foreign header yields
        // getForeignColumns(), and any other string yields null.
        if (theHeader.equals(getLocalHeader()))
            return getJoinColumns();
        else if (theHeader.equals(getForeignHeader()))
            return getForeignColumns();
        else
            return null;
    }

    /**
     * Does nothing, because the whole form is built by initComponents from the constructor.
     */
    protected void initGUI() throws Exception {
    }

    protected void setButtonStates() {
        // Passes true only when the relationship state has a join table. getJoinTable() is called
        // directly, so a non-null relationship state is required here, unlike in
        // populateFromState, which checks for null.
        getTablePanel().setButtonStates(getRelationshipState().getJoinTable() != null);
    }
}
