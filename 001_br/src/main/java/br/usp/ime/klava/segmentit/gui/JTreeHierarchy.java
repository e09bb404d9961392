package br.usp.ime.klava.segmentit.gui;

import br.usp.ime.klava.segmentit.structures.HierarchyInternalNode;
import br.usp.ime.klava.segmentit.structures.HierarchyLeaf;
import br.usp.ime.klava.segmentit.structures.HierarchyNode;
import br.usp.ime.klava.segmentit.util.GUIUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeSelectionModel;

/**
 * GUI to a hierarchy data structure (HierarchyNode class).
 * Offers a JTree visualization (similar to a JFileChooser) and alternatives
 * to expand and collapse all branches of the hierarchy.
 *
 */
public class JTreeHierarchy extends JPanel
{
	private static final long serialVersionUID = 1L;
	
	/** Widget with the hierarchy graphical representation */
	private JTree tree;
	
	/** Label with a short description of the selected hierarchy node */
	private JLabel labelNodeInfo;
	
	
	/**
	 * Widgets are built first so the selection listener and info label exist; a null node keeps
	 * JTree's default model until setHierarchyNode is called.
	 */
	public JTreeHierarchy(HierarchyNode hierarchyNode)
	{
		buildComponents();
		if(hierarchyNode != null) setHierarchyNode(hierarchyNode);
		
	}
	
	private void buildComponents()
	{
		setLayout(new BorderLayout());
		removeAll();
		
		tree = new JTree();
		tree.setCellRenderer(new HierarchyNodeCellRenderer());
		// Single selection, so the last selected path component is the only selected node.
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.setScrollsOnExpand(false);
		tree.addTreeSelectionListener(new TreeSelectionListener(){
			public void valueChanged(TreeSelectionEvent e)
			{
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) 
					tree.getLastSelectedPathComponent();
				// Null when the selection is cleared; the info label is blanked then.
				if(node == null)
				{
					labelNodeInfo.setText(null); return;
				}
				
				// Other user objects, such as the sample strings of JTree's default model, carry
				// no hierarchy information; the info label is blanked then.
				if(!(node.getUserObject() instanceof HierarchyNode))
				{
					labelNodeInfo.setText(null); return;
				}
				HierarchyNode hierarchyNode = (HierarchyNode) node.getUserObject();
				
				// Text message
				String info;
				if(hierarchyNode instanceof HierarchyLeaf) info = "Leaf ";
				else info = "Internal node ";
				info += hierarchyNode.getLabel();
				info += " (";
				info += hierarchyNode.isActive()? "" : "non-";
				info += "active)";
				
				labelNodeInfo.setText(GUIUtils.toHTMLString(info));
			}
		});
		
		// Tree expansion options (in the upper side of the panel)
		JPanel panelOptions = new JPanel();
		add(panelOptions, BorderLayout.NORTH);
		
		/** Expand all tree (over the root) */
		panelOptions.add(new JButton(new AbstractAction("Expand"){
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e)
			{
				// getRowCount is read again on each pass, so rows revealed by an expansion are
				// also visited and the whole tree opens top-down.
				for(int i=0; i < tree.getRowCount(); i++) tree.expandRow(i);
			}
		}));
		
		/** Collapse all tree */
		panelOptions.add(new JButton(new AbstractAction("Collapse"){
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e)
			{
				// Walks bottom-up so collapsing a row never shifts the rows still to visit;
				// stopping above row 0 keeps the root expanded with its children shown.
				for(int i=tree.getRowCount()-1; i > 0; i--)  tree.collapseRow(i);
			}
		}));
		
		JScrollPane scrollPane = new JScrollPane(tree);
		scrollPane.setPreferredSize(new Dimension(0, Integer.MAX_VALUE));
		add(scrollPane, BorderLayout.CENTER);
		
		labelNodeInfo = new JLabel();
		labelNodeInfo.setAlignmentX(JLabel.CENTER_ALIGNMENT);
		add(labelNodeInfo, BorderLayout.SOUTH);
	}
	
	/** Modifies the tree displayed by the reference to root node */
	public void setHierarchyNode(HierarchyNode hierarchyNode)
	{
		// The model is replaced whole, so earlier expansion and selection are not kept.
		tree.setModel(new DefaultTreeModel(hierarchyNode.buildSubTree()));
	}
	
	
	/**
	 * Special control that will be used in every JTree label (tree node).
	 * It draws the node and, after the node, its information as weight
	 * and type of its boundary, if the node is not a leaf.
	 */
	private class HierarchyNodeCellRenderer extends MouseAdapter
	implements TreeCellRenderer
	{
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
				boolean expanded, boolean leaf, int row, boolean hasFocus)
		{
			JPanel panel = new JPanel();
			panel.setBackground(selected ? Color.CYAN : Color.WHITE);
			// A negative empty border pulls the content 4 px outward on each side to offset the
			// panel's layout gaps, keeping rows compact.
			int b = -4;
			panel.setBorder(BorderFactory.createEmptyBorder(b, b, b, b));
			
			Object userObject = ((DefaultMutableTreeNode)value).getUserObject();
			// Other user objects, such as the sample strings of JTree's default model, are drawn
			// as an empty panel.
			if(!(userObject instanceof HierarchyNode)) return panel;
			
			HierarchyNode hierarchyNode = (HierarchyNode) userObject;
			
			// Draw the tree node:
			JLabel icon = new JLabel();
			
			// Inactive nodes are greyed whatever their own color.
			Color color = hierarchyNode.isActive()? hierarchyNode.getColor() : Color.LIGHT_GRAY;
			Color borderColor = hierarchyNode.isActive()? Color.BLACK : Color.GRAY;
			// 7 px empty padding on each side plus a 1 px line makes a 16x16 swatch on an empty
			// label.
			int tam = 7;
			icon.setBackground(color);
			icon.setOpaque(true);
			icon.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createLineBorder(borderColor, 1),
					BorderFactory.createEmptyBorder(tam, tam, tam, tam)));
			panel.add(icon);
			
			if(hierarchyNode instanceof HierarchyInternalNode)
			{
				HierarchyInternalNode hierarchyInternalNode = (HierarchyInternalNode) hierarchyNode;
			
				// Color of the weight and the edge type:
				Color c = null;
				
				switch(hierarchyInternalNode.getEdgeType())
				{
				case INTERNAL_LIMITED_REGION: c = Color.ORANGE; break;
				case EXTERNAL:       c = Color.RED; break;
				// Other edge types leave c null, so the weight keeps the default label color.
				default: break;
				}
				
				panel.add(label(hierarchyInternalNode.getWeight(), c));
			}
			return panel;
		}
		
		
	}
	
	
	/**
	 * Label with the given text (for the visualization on the JTree),
	 * optionally drawn with the given foreground color.
	 */
	private JLabel label(Object info, Color cor)
	{
		JLabel l = new JLabel(info.toString());
		if(cor != null) l.setForeground(cor);
		return l;
	}
}
