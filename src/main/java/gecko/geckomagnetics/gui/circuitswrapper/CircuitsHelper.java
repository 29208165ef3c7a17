/*
 * Wraps a remote circuit-simulator handle so that components can be created and set up through
 * chained calls. Each factory method first sends a create command for a named element. It then
 * returns a wrapper that holds only that name. Every later setter on the wrapper sends the name
 * and its own arguments to the same remote object, then returns the wrapper so calls can be
 * chained. Subcircuit wrappers prefix child element names with the subcircuit name and a '#', and
 * removeSubName strips that prefix again. Nodes only hold names, and creating one makes no remote
 * call.
 */
package gecko.geckomagnetics.gui.circuitswrapper;

import gecko.GeckoRemoteObject;

/**
 * circuits wrapper
 * - eases up creation of elements
 *
 */
public class CircuitsHelper {


    /**
     * Shared by every wrapper this helper creates, since the inner element classes reach it
     * through the enclosing instance.
     */
    protected final GeckoRemoteObject geckoCircuits;
    public CircuitsHelper(GeckoRemoteObject geckoCircuits) {

        this.geckoCircuits = geckoCircuits;
    }

    /**
     * circuits node wrapper
     */
    public static class Node {
        public final String name;
        public Node(String name)
        {
            // Only this name is ever sent to the remote side; the Node object itself is not kept
            // by any element.
            this.name = name;
        }

        @Override
        public String toString() {
            return "NODE: "+name;
        }
    }


    /**
     * circuits ref element
     */
    public class RefElement
    {
        public final String elementName;
        public final String type;

        /**
         * Flipped on each rotate call, so two rotations bring it back to false.
         */
        private boolean rotated = false;

        public RefElement(String name, String type)
        {
            this.elementName = name;
            this.type = type;
        }

        @Override
        public String toString() {
            return String.format("%s: %s", elementName, type);
        }

        public RefElement setInputNodeName(int idx, Node node)
        {
            // Connects terminal idx of this element to the node by passing the node's name alone.
            geckoCircuits.setInputNodeName(elementName, idx, node.name);
            return this;
        }

        public RefElement setOutputNodeName(int idx, Node node)
        {
            geckoCircuits.setOutputNodeName(elementName, idx, node.name);
            return this;
        }

        public RefElement rotate()
        {
            geckoCircuits.rotate(elementName);
            rotated = !rotated;
            return this;
        }

        public RefElement setPosition(int x, int y)
        {
            geckoCircuits.setPosition(elementName, x, y);
            return this;
        }

        public RefElement doOperation(O operation, Object params)
        {
            // The enum's command string is sent with params passed on unchanged. For example,
            // O.Coupling sends "setComponentCoupling".
            geckoCircuits.doOperation(elementName, operation.cmd, params);
            return this;
        }

        public RefElement setParameter(String paramname, double value)
        {
            geckoCircuits.setParameter(elementName, paramname, value);
            return this;
        }

        /**
         * set position of the parameter name field inside the geckocircuits circuit editor
         *
         * @param x
         * @param y
         */
        public RefElement setTextFieldPosition(double x, double y)
        {
            // The position travels as a two-element array {x, y} through the generic operation
            // call, because there is no dedicated remote setter for it.
            geckoCircuits.doOperation(elementName, "setTextFieldPosition", new double[]{x, y});
            return this;
        }

    }

    /**
     * circuits element, detectable through its type
     */
    public class Reluctance extends RefElement
    {

        public Reluctance(String name)
        {
            // C.Rel.geckoName is "Rel", the same literal that createReluctance passes when it
            // creates the remote component.
            super(name, C.Rel.geckoName);
        }

        /**
         * These overrides only narrow the return type so that chained calls keep the Reluctance
         * type. Each cast holds because the superclass method returns this.
         */
        @Override
        public Reluctance rotate() {
            return (Reluctance) super.rotate();
        }

        @Override
        public Reluctance setInputNodeName(int idx, Node node) {
            return (Reluctance) super.setInputNodeName(idx, node);
        }

        @Override
        public Reluctance setOutputNodeName(int idx, Node node) {
            return (Reluctance) super.setOutputNodeName(idx, node);
        }

        @Override
        public Reluctance setTextFieldPosition(double x, double y) {
            return (Reluctance)super.setTextFieldPosition(x, y);
        }
    }

    /*
    * circuits element
    */
    public class NLReluctance extends RefElement
    {

        public NLReluctance(String name)
        {
            // "NLRel" is not in enum C; it matches the literal that createReluctanceNonlinear
            // sends.
            super(name, "NLRel");
        }

        @Override
        public NLReluctance rotate() {
            return (NLReluctance) super.rotate();
        }

        @Override
        public NLReluctance setInputNodeName(int idx, Node node) {
            return (NLReluctance) super.setInputNodeName(idx, node);
        }

        @Override
        public NLReluctance setOutputNodeName(int idx, Node node) {
            return (NLReluctance) super.setOutputNodeName(idx, node);
        }

        @Override
        public NLReluctance setTextFieldPosition(double x, double y) {
            return (NLReluctance)super.setTextFieldPosition(x, y);
        }
    }

    /**
     * circuits element
     */
    public class SubCircuit extends RefElement
    {

        /**
         * Private, so instances come only from createSubcircuit, which creates the remote element,
         * and getSubcircuit, which does not.
         */
        private SubCircuit(String name) {
            super(name, C.Subcircuit.geckoName);
        }

        public RefElement createComponent(C c, String name, int x, int y)
        {
            // A child called "coil" inside subcircuit "sub1" is created remotely as "sub1#coil",
            // and the returned wrapper holds that full name.
            return CircuitsHelper.this.createComponent(c, elementName + "#" + name, x, y);
        }


        /**
         * use subname removal (see removeSubName) to get the origin name
         * @param name short name to append to subcircuit
         * @param x field x position
         * @param y field y position
         */
        public Reluctance createReluctance(String name, int x, int y)
        {
            return CircuitsHelper.this.createReluctance(elementName + "#" + name, x, y);
        }

        public NLReluctance createReluctanceNonlinear(String name, int x, int y)
        {
            return CircuitsHelper.this.createReluctanceNonlinear(elementName + "#" + name, x, y);
        }

        public Node createNode(String nodename)
        {
            // Unlike element names, node names are not prefixed with the subcircuit name.
            return CircuitsHelper.this.createNode(nodename);
        }
    }

    public Node createNode(String top) {
        return new Node(top);
    }

    /**
     * create reference wrapper
     * @param c type
     * @param name name of element
     * @param x field x position
     * @param y field y position
     */
    public RefElement createComponent(C c, String name, int x, int y)
    {
        // The remote component is created before the wrapper, so if the remote call throws, no
        // wrapper is returned.
        geckoCircuits.createComponent(c.geckoName, name, x, y);
        return new RefElement(name, c.geckoName);
    }

    public SubCircuit createSubcircuit(String name, int x, int y)
    {
        createComponent(C.Subcircuit, name, x, y);
        return new SubCircuit(name);
    }

    public SubCircuit getSubcircuit(String name)
    {
        // Makes a wrapper for a subcircuit name without any remote call; the name is not checked
        // against existing components.
        return new SubCircuit(name);
    }

    public Reluctance createReluctance(String name, int x, int y) {

        // Uses the literal "Rel" rather than C.Rel; both carry the same text.
        geckoCircuits.createComponent("Rel", name, x, y);
        return new Reluctance(name);
    }

    public NLReluctance createReluctanceNonlinear(String name, int x, int y) {
        geckoCircuits.createComponent("NLRel", name, x, y);
        return new NLReluctance(name);
    }

    public static String removeSubName(String name)
    {
        // Returns the text after the first '#': "sub1#coil" gives "coil". With no '#', indexOf
        // returns -1, so the whole name comes back. For "a#b#c", only the first prefix is removed,
        // giving "b#c".
        return name.substring(name.indexOf("#")+1);
    }

}
