package com.sun.jdo.modules.persistence.mapping.core.ui.wizard.relationship;

import com.sun.jdo.api.persistence.mapping.core.PairState;
import com.sun.jdo.api.persistence.mapping.core.RelationshipState;
import com.sun.jdo.api.persistence.mapping.core.TableState;
import com.sun.jdo.modules.persistence.mapping.core.util.MappingContext;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Base of the steps that map a relationship by pairs of columns: a table of column pairs,
 * whose two columns are one row of the header pairs (local/foreign, local/join, join/foreign).
 */
public abstract class MapToKeyStep extends RelationshipMappingStep {

    private final ColumnPairTablePanel tablePanel;

    public MapToKeyStep(RelationshipMappingWizard wizard, int headerRow) {
        super(wizard);
        MappingContext mc = getMappingContext();
        String local = mc.getString("RMW_Local_Column");
        String foreign = mc.getString("RMW_Foreign_Column");
        String join = mc.getString("RMW_Join_Column");
        tablePanel = new ColumnPairTablePanel(mc, new String[][] {
                {local, foreign}, {local, join}, {join, foreign}}, headerRow) {
            protected List getColumnsForHeader(String header) {
                return MapToKeyStep.this.getColumnsForHeader(header);
            }
            protected PairState getPairState() {
                return MapToKeyStep.this.getPairState();
            }
            protected void pairsChanged() {
                fireChange();
            }
        };
    }

    /** The name of this step's picture in the module's resources. */
    protected abstract String getImageName();

    protected abstract String getLocalHeader();

    protected abstract String getForeignHeader();

    /** The column names offered in the table column of the given header. */
    protected abstract List getColumnsForHeader(String header);

    /** Puts the picture and the column pair table into the container. */
    protected void addRelationshipTablePanel(JPanel container) {
        URL url = getClass().getResource(
            "/com/sun/jdo/modules/persistence/mapping/core/resources/" + getImageName()); // NOI18N
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(0, 10, 0, 0);
        if (url != null) {
            container.add(new JLabel(new ImageIcon(url)), c);
        }
        c = new GridBagConstraints();
        c.gridx = 1;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.insets = new Insets(0, 10, 0, 10);
        container.add(tablePanel, c);
    }

    protected ColumnPairTablePanel getTablePanel() {
        return tablePanel;
    }

    /** Refills the choices of the table's two columns. */
    protected void updateCellEditors() {
        tablePanel.updateCellEditors();
    }

    /** Shows the rows of the pairs in the table. */
    protected void populateTableFromColumns(PairState pairs) {
        tablePanel.populate(pairs);
    }

    /** The pairs this step edits: local to foreign (direct) or local to join table. */
    protected PairState getPairState() {
        RelationshipState rs = getRelationshipState();
        return (rs != null) ? rs.getColumnPairState() : null;
    }

    /** Valid when every pair of the relationship is complete. */
    public boolean isValid() {
        RelationshipState rs = getRelationshipState();
        PairState associated = (rs != null) ? rs.getAssociatedColumnPairState() : null;
        return (rs != null) && rs.getColumnPairState().hasCompleteRows()
            && ((associated == null) || associated.hasCompleteRows());
    }

    /** The columns of this class's tables. */
    protected List getLocalColumns() {
        return getColumns(getHolderState().getTableState());
    }

    /** The columns of the related class's tables. */
    protected List getForeignColumns() {
        return getColumns(getHolderState().getTableState(
            getHolderState().getCurrentRelatedClass(getField())));
    }

    /** The columns of the join table. */
    protected List getJoinColumns() {
        return TableState.getColumnNames(wizard.getJoinTable());
    }

    /** The columns of the primary and secondary tables of the state, as "TABLE.COLUMN". */
    private List getColumns(TableState state) {
        return (state != null) ? state.getMappedColumnNames() : new ArrayList();
    }
}
