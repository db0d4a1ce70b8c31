/*
 * Builds the wizard page that shows how a relationship field's local columns map to the related
 * class's columns, and fills that page from the wizard's relationship state. The constructor lays
 * out the form, then passes the empty tablePanel to addRelationshipTablePanel, then sets
 * accessible descriptions. populateFromState writes this class, this field, the related class and
 * the related field into four read-only text fields. It loads the column table only when a related
 * primary table is found. Headers come from row 0 of the table panel's column headers, and
 * getColumnsForHeader maps them to the local or foreign column lists.
 */
package com.sun.jdo.modules.persistence.mapping.core.ui.wizard.relationship;

import com.sun.forte4j.modules.dbmodel.TableElement;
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

public class MapLocalToForeignKeyStep extends MapToKeyStep {
    /**
     * Each text field is display-only, because initComponents makes it non-editable. Each gets its
     * text in populateFromState.
     */
    private JTextField relatedClassTextField;
    private JTextField thisFieldTextField;
    private JTextField relatedFieldTextField;
    /**
     * This container is created in initComponents and placed in row 2 of the page. After layout
     * the constructor passes it to addRelationshipTablePanel.
     */
    private JPanel tablePanel;
    private JTextField thisClassTextField;


    public MapLocalToForeignKeyStep(RelationshipMappingWizard wiz) {
        // The 0 matches header row 0, which getLocalHeader and getForeignHeader read. The
        // join-to-foreign step passes 2 and reads row 2.
        super(wiz, 0);
        initComponents();
        // tablePanel only exists after initComponents, so this call must follow it.
        addRelationshipTablePanel(tablePanel);
        // This runs after the table panel has been handed over, because it sets a description on
        // getTablePanel().
        initAccessibility();
    }


    private void initAccessibility() {

        MappingContext mc = getMappingContext();
        // The page and its table panel are described with the same resource texts shown in the top
        // and bottom text areas.
        getAccessibleContext().setAccessibleDescription(
            mc.getString("RMW_Map_To_Key_Top_Text"));
        
        getTablePanel().getAccessibleContext().setAccessibleDescription(
            mc.getString("RMW_Map_To_Key_Bottom_Text"));
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        MappingContext mc = getMappingContext();
        JTextArea mapToKeyTopTextArea = new JTextArea();
        JPanel classFieldPanel = new JPanel();
        JLabel thisClassLabel = new JLabel();
        JLabel thisFieldLabel = new JLabel();
        JLabel relatedClassLabel = new JLabel();
        JLabel relatedFieldLabel = new JLabel();
        thisClassTextField = new JTextField();
        thisFieldTextField = new JTextField();
        relatedClassTextField = new JTextField();
        relatedFieldTextField = new JTextField();
        tablePanel = new JPanel();
        JTextArea mapToKeyBottomTextArea = new JTextArea();
        
        // The page is one column of four rows: top text, field panel, tablePanel and bottom text.
        // The weighty values are 0.2, 0.1, 0.5 and 0.2. For example, 200 spare pixels give 100 to
        // the table, 40 to each text area and 20 to the field panel.
        setLayout(new GridBagLayout());
        
        // The text area looks like a wrapped label: it is not editable, it is disabled, and it
        // uses the label font and background.
        mapToKeyTopTextArea.setWrapStyleWord(true);
        mapToKeyTopTextArea.setLineWrap(true);
        mapToKeyTopTextArea.setEditable(false);
        mapToKeyTopTextArea.setColumns(70);
        mapToKeyTopTextArea.setRows(2);
        mapToKeyTopTextArea.setForeground((Color)UIManager.getDefaults().get("Label.foreground"));
        mapToKeyTopTextArea.setFont(UIManager.getFont("Label.font"));
        mapToKeyTopTextArea.setText(mc.getString("RMW_Map_To_Key_Top_Text"));
        mapToKeyTopTextArea.setBackground((Color)UIManager.getDefaults().get("Label.background"));
        // Keeps the disabled text in the label foreground rather than the look and feel's greyed
        // disabled colour.
        mapToKeyTopTextArea.setDisabledTextColor((Color)UIManager.getDefaults().get("Label.foreground"));
        mapToKeyTopTextArea.setMinimumSize(new Dimension(460, 80));
        mapToKeyTopTextArea.setEnabled(false);
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.weighty = 0.2;
        gridBagConstraints1.insets = new Insets(10, 10, 0, 10);
        add(mapToKeyTopTextArea, gridBagConstraints1);
        
        // This sub-panel is a 4-by-2 grid. Columns 0 and 1 hold the "this class" and "this field"
        // labels and values in rows 0 and 1. Columns 2 and 3 hold the related class and related
        // field labels and values.
        classFieldPanel.setLayout(new GridBagLayout());
        
        thisClassLabel.setText(mc.getString("RMW_This_Class"));
        thisClassLabel.setDisplayedMnemonic(mc.getMnemonic("RMW_Mnemonic_This_Class"));
        thisClassLabel.setLabelFor(thisClassTextField);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new Insets(5, 10, 5, 10);
        classFieldPanel.add(thisClassLabel, gridBagConstraints1);
        
        thisFieldLabel.setText(mc.getString("RMW_This_Field"));
        thisFieldLabel.setDisplayedMnemonic(mc.getMnemonic("RMW_Mnemonic_This_Field"));
        thisFieldLabel.setLabelFor(thisFieldTextField);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new Insets(5, 10, 5, 10);
        classFieldPanel.add(thisFieldLabel, gridBagConstraints1);
        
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
        classFieldPanel.add(relatedClassLabel, gridBagConstraints1);
        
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
        classFieldPanel.add(relatedFieldLabel, gridBagConstraints1);
        
        // The four value fields each have weightx 50 and the labels have weight 0. So columns 1
        // and 3 share all spare width equally, and the labels stay at their preferred width.
        thisClassTextField.setEditable(false);
        thisClassTextField.setPreferredSize(new Dimension(150, 16));
        thisClassTextField.setMinimumSize(new Dimension(150, 16));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.weightx = 50.0;
        gridBagConstraints1.insets = new Insets(5, 10, 5, 10);
        classFieldPanel.add(thisClassTextField, gridBagConstraints1);
        
        thisFieldTextField.setEditable(false);
        thisFieldTextField.setPreferredSize(new Dimension(150, 16));
        thisFieldTextField.setMinimumSize(new Dimension(150, 16));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.weightx = 50.0;
        gridBagConstraints1.insets = new Insets(5, 10, 5, 10);
        classFieldPanel.add(thisFieldTextField, gridBagConstraints1);
        
        relatedClassTextField.setEditable(false);
        relatedClassTextField.setPreferredSize(new Dimension(150, 16));
        relatedClassTextField.setMinimumSize(new Dimension(150, 16));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 3;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.weightx = 50.0;
        gridBagConstraints1.insets = new Insets(5, 10, 5, 10);
        classFieldPanel.add(relatedClassTextField, gridBagConstraints1);
        
        relatedFieldTextField.setEditable(false);
        relatedFieldTextField.setPreferredSize(new Dimension(150, 16));
        relatedFieldTextField.setMinimumSize(new Dimension(150, 16));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 3;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.weightx = 50.0;
        gridBagConstraints1.insets = new Insets(5, 10, 5, 10);
        classFieldPanel.add(relatedFieldTextField, gridBagConstraints1);
        
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.weightx = 0.5;
        gridBagConstraints1.weighty = 0.1;
        gridBagConstraints1.insets = new Insets(0, 0, 10, 0);
        add(classFieldPanel, gridBagConstraints1);
        
        // The panel is left empty here; its rows come only after the constructor passes it to
        // addRelationshipTablePanel.
        tablePanel.setLayout(new GridBagLayout());
        
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.weighty = 0.5;
        add(tablePanel, gridBagConstraints1);
        
        mapToKeyBottomTextArea.setWrapStyleWord(true);
        mapToKeyBottomTextArea.setLineWrap(true);
        mapToKeyBottomTextArea.setEditable(false);
        mapToKeyBottomTextArea.setColumns(70);
        mapToKeyBottomTextArea.setRows(2);
        mapToKeyBottomTextArea.setForeground((Color)UIManager.getDefaults().get("Label.foreground"));
        mapToKeyBottomTextArea.setFont(UIManager.getFont("Label.font"));
        mapToKeyBottomTextArea.setText(mc.getString("RMW_Map_To_Key_Bottom_Text"));
        mapToKeyBottomTextArea.setBackground((Color)UIManager.getDefaults().get("Label.background"));
        mapToKeyBottomTextArea.setDisabledTextColor((Color)UIManager.getDefaults().get("Label.foreground"));
        mapToKeyBottomTextArea.setMinimumSize(new Dimension(460, 80));
        mapToKeyBottomTextArea.setEnabled(false);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.weighty = 0.2;
        gridBagConstraints1.insets = new Insets(10, 10, 0, 10);
        add(mapToKeyBottomTextArea, gridBagConstraints1);
        
    }//GEN-END:initComponents


    /**
     * Constant resource key identifying this local-to-foreign step, returned unchanged.
     */
    protected String getSubtitleKey() {
        return "RMW_Map_To_Key_Step";
    }

    protected String getImageName() {
        return "localForeign.gif";
    }

    /**
     * The four names are always written. getField().toString() is called without a check, so the
     * field must be non-null before this runs.
     */
    protected void populateFromState() {
        thisClassTextField.setText(getShortClassName());
        thisFieldTextField.setText(getField().toString());
        relatedClassTextField.setText(getShortRelatedClassName());
        relatedFieldTextField.setText(getRelatedFieldName());
        // Without a relationship state, the method stops after the names. With one, the cell
        // editors are always refreshed, but rows are loaded only when a related primary table is
        // found.
        if (getRelationshipState() != null) {
            TableElement testTable = getRelatedPrimaryTable();
            updateCellEditors();
            if (testTable != null)
                populateTableFromColumns(getPairState());
        }
    }

    /**
     * Row 0 of the column header array holds this step's headers: index 0 is the local side and
     * index 1 is the foreign side.
     */
    protected String getLocalHeader() {
        return getTablePanel().getColumnHeader()[0][0];
    }

    protected String getForeignHeader() {
        return getTablePanel().getColumnHeader()[0][1];
    }

    protected List getColumnsForHeader(String theHeader) {
        // The header is compared with equals, so theHeader must not be null. The local header
        // yields getLocalColumns(), the foreign header yields getForeignColumns(), and any other
        // value yields null.
        if (theHeader.equals(getLocalHeader()))
            return getLocalColumns();
        else if (theHeader.equals(getForeignHeader()))
            return getForeignColumns();
        else
            return null;
    }


    /**
     * Does nothing, because the form is already built by initComponents in the constructor.
     */
    protected void initGUI() throws Exception {
    }

    protected void setButtonStates() {
        // Uses the same test that populateFromState uses to decide whether to load rows. true is
        // passed only when a related primary table is found.
        boolean hasRelatedTable = (getRelatedPrimaryTable() != null);
        getTablePanel().setButtonStates(hasRelatedTable);
    }
}
