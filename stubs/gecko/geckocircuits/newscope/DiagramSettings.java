/*
 * Stand-in for a scope class of an external circuit simulator that cannot be had: a small working
 * replacement with only the members this program calls.
 */
package gecko.geckocircuits.newscope;

/**
 * Settings of one diagram: its name, shown beside its y axis.
 */
public class DiagramSettings {

    private final GraferV4 grafer;
    String nameDiagram = "";

    DiagramSettings(GraferV4 grafer) {
        this.grafer = grafer;
    }

    public void setNameDiagram(String nameDiagram) {
        this.nameDiagram = nameDiagram;
        grafer.refresh();
    }
}
