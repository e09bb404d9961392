/*
 * Shows a frame holding a JTree of a catchment basin's subtree. Each node is drawn by a custom
 * renderer as a small coloured square, and critical lakes also get their edge weight, coloured by
 * edge type.
 */
package temp;

import br.usp.ime.klava.segmentit.structures.CatchmentBasin;
import br.usp.ime.klava.segmentit.structures.CriticalLake;
import br.usp.ime.klava.segmentit.util.EdgeType;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

public class JTreeHierarquia extends JFrame {

	private static final long serialVersionUID = 1L;
	
	JTree arvore;
	
	public JTreeHierarquia(String titulo, CatchmentBasin bacia) {
		super(titulo);
		setBaciaHierarquica(bacia);
	}
	
	/**
	 * Can be called again to show another basin. It clears the content pane, builds a new tree and
	 * scroll pane, then packs and shows the frame again.
	 */
	public void setBaciaHierarquica(CatchmentBasin bacia) {
		
		getContentPane().removeAll();
		
		if (arvore != null)
			remove(arvore);
		// The renderer casts every node to DefaultMutableTreeNode holding a CatchmentBasin, so
		// buildSubTree must produce nodes of that kind.
		arvore = new JTree(bacia.buildSubTree());
		arvore.setCellRenderer(new BaciaCellRenderer());
		
		add(new JScrollPane(arvore));
		pack();
		
		setVisible(true);
	}
	
	private class BaciaCellRenderer implements TreeCellRenderer {

		/**
		 * A new panel is built on every call, so nothing is shared between rows.
		 */
		public Component getTreeCellRendererComponent(JTree tree, Object value,
				boolean selected, boolean expanded, boolean leaf, int row,
				boolean hasFocus) {

			JPanel panel = new JPanel();
			panel.setBackground(Color.WHITE);
			// A negative empty border pulls the panel's edges 4 pixels outward on each side, which
			// tightens the spacing around each row.
			int b = -4;
			panel.setBorder(BorderFactory.createEmptyBorder(b, b, b, b));
			
			CatchmentBasin bacia = ((CatchmentBasin)((DefaultMutableTreeNode)value).getUserObject());
			JLabel icone = new JLabel();
			
			// Inactive basins are greyed out with a grey border, while active ones use their own
			// colour with a black border.
			Color cor = bacia.isActive() ? bacia.getColor() : Color.LIGHT_GRAY;
			Color corBorda = bacia.isActive() ? Color.BLACK : Color.GRAY;
			// The label has no text, so its size comes only from its borders: 1 + 7 + 7 + 1 gives
			// a 16×16 square.
			int tam = 7;
			
			icone.setBackground(cor);
			icone.setOpaque(true);
			icone.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(corBorda, 1), 
					BorderFactory.createEmptyBorder(tam, tam, tam, tam)));
			panel.add(icone);
			
			if (bacia instanceof CriticalLake) {
				CriticalLake lago = (CriticalLake)bacia;
				JLabel infos = new JLabel();
				infos.setText(Integer.toString(lago.getEdgeWeight()));
				// EXTERNAL edges are red, INTERNAL_LIMITED_REGION edges are orange, and any other
				// type keeps the default label colour.
				if (lago.getEdgeType() == EdgeType.EXTERNAL)
					infos.setForeground(Color.RED);
				else if (lago.getEdgeType() == EdgeType.INTERNAL_LIMITED_REGION)
					infos.setForeground(Color.ORANGE);
				panel.add(infos);
			}
			
			return panel;
			
		}
	
	}
}
