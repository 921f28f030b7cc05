package ri.core.guru.display;

import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import ri.core.util.ZipUtils;

/**
 * Tree model whose root is the model itself. The root's children are GuruAttribList objects read
 * from ".gat" entries, and each list's elements are its children. Any other node is a leaf.
 */
public class GuruAttributesTreeModel implements TreeModel {

    private ArrayList<GuruAttribList> _list = new ArrayList<GuruAttribList>();

    private ArrayList _treeModelListeners = new ArrayList(3);

    /**
     * Initializes the contents of this tree from the given file.
     *
     * @param gzp The ZipFile
     * @throws IOException bad bytes?
     */
    @SuppressWarnings("unchecked")
    public void initFrom(ZipFile gzp) throws IOException {

        // The list is cleared first, so a null file still leaves an empty tree and listeners are
        // still notified.
        _list.clear();

        if (gzp != null) {

            java.util.Enumeration zipEnum = gzp.entries();

            while (zipEnum.hasMoreElements()) {

                ZipEntry ze = (ZipEntry) zipEnum.nextElement();

                // The extension test ignores case. Entries are kept in zip enumeration order,
                // which becomes the child index order.
                if (ze.getName().toLowerCase().endsWith(".gat")) {

                    // If reading an entry throws, the list keeps the entries added so far and no
                    // change event is fired.
                    _list.add(new GuruAttribList(ZipUtils.getAsBytes(gzp, ze)));

                }

            }

        }

        // This fires even when nothing was found, so views drop rows from an earlier file.
        fireTreeStructureChanged();

    }

    /**
     * @param cid name prefix of the entry to look for
     * @param gzp file to search in
     * @return contents of the corresponding gob entry, or null
     * @exception IOException bad bytes
     */
    @SuppressWarnings("unchecked")
    public String showContentsOf(String cid, ZipFile gzp) throws IOException {

        // Returns the first ".gob" entry whose name starts with cid. The prefix test is
        // case-sensitive and the extension test is not. Bytes are decoded with the platform
        // default charset, and the method returns null when either argument is null or nothing
        // matches.
        if ((cid != null) && (gzp != null)) {

            ZipEntry ze;

            java.util.Enumeration zipEnum = gzp.entries();

            while (zipEnum.hasMoreElements()) {

                ze = (ZipEntry) zipEnum.nextElement();

                String fname = ze.getName();

                if (fname.toLowerCase().endsWith(".gob")) {

                    if (fname.startsWith(cid)) {

                        byte[] bytes = ZipUtils.getAsBytes(gzp, ze);

                        return new String(bytes);

                    }

                }

            }

        }

        return null;

    }

    /**
     * Implementation of the interface.
     * @param l the listener
     */
    @Override
    @SuppressWarnings("unchecked")
    public void addTreeModelListener(TreeModelListener l) {
        _treeModelListeners.add(l);
    }

    /**
     * Implementation of the interface.
     * @param l the listener
     */
    @Override
    public void removeTreeModelListener(TreeModelListener l) {
        _treeModelListeners.remove(l);
    }

    /**
     * Implementation of the interface.
     * @param parent parent tree node
     * @param ndx of child
     * @return child node
     */
    @Override
    public Object getChild(Object parent, int ndx) {

        // The root is compared by identity because it is this model.
        if (parent == this) {
            return _list.get(ndx);
        }

        if (parent instanceof GuruAttribList) {

            GuruAttribList gal = (GuruAttribList) parent;

            return gal.get(ndx);

        }

        // Root and lists are the only parents with children, as getChildCount reports. Any other
        // parent gets the string "null", not a null reference.
        return "null";

    }

    /**
     * Implementation of the interface.
     * @param parent parent tree node
     * @return number of children
     */
    @Override
    public int getChildCount(Object parent) {

        if (parent == this) {
            return _list.size();
        }

        if (parent instanceof GuruAttribList) {
            return ((GuruAttribList) parent).size();
        }

        return 0;

    }

    /**
     * Implementation of the interface
     * @param parent parent tree node
     * @param child the child
     * @return -1 if doesnot exist else its index
     */
    @Override
    public int getIndexOfChild(Object parent, Object child) {

        if ((parent == null) || (child == null)) {
            return -1;

        }

        if (parent == this) {

            int len = _list.size();

            for (int i = 0; i < len; i++) {

                // The lookup uses equals, so with duplicates the first equal element's index wins.
                if (child.equals(_list.get(i))) {
                    return i;
                }

            }

            return -1;

        }

        if (parent instanceof GuruAttribList) {

            GuruAttribList gal = (GuruAttribList) parent;

            int len = gal.size();

            for (int i = 0; i < len; i++) {

                if (child.equals(gal.get(i))) {
                    return i;
                }

            }

            return -1;

        }

        return -1;

    }

    /**
     * Impelentation of the interface.
     * @return the root node
     */
    @Override
    public Object getRoot() {
        return this;
    }

    /**
     * Implementation of the interface
     * @param node the node
     * @return true of is leaf, false otherwise
     */
    @Override
    public boolean isLeaf(Object node) {

        // This must agree with getChildCount. Root and lists are branches even when empty.
        if (node == this) {
            return false;
        }

        if (node instanceof GuruAttribList) {
            return false;
        }

        return true;

    }

    /**
     * Implementation of the interface.
     * @param path the tree path
     * @param newValue the new value at the path
     */
    @Override
    public void valueForPathChanged(TreePath path, Object newValue) {

        // no op

    }

    /**
     * @return string rep
     */
    @Override
    public String toString() {
        return "Guru Attributes";
    }

    /**
     * Fires tree structure changed msg.
     */
    private void fireTreeStructureChanged() {

        // The path holds only the root, telling listeners the whole tree changed.
        TreeModelEvent tme = new TreeModelEvent(this, new Object[] {
                getRoot()
        });

        int len = _treeModelListeners.size();

        for (int i = 0; i < len; i++) {

            ((TreeModelListener) _treeModelListeners.get(i)).treeStructureChanged(tme);

        }

    }

}
