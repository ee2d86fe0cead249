package unnamed;

public final class ColumnLayout extends BoxLayout {

    public ColumnLayout(int i, int j, LayoutCell alayoutcell[]) {
        super(i, j, alayoutcell);
    }

    public final void layoutCells(ComponentContainer container, int i, int j, int k, int l, int i1, int j1) {
        if (container.hidden) {
            container.height = 0;
            container.width = 0;
            return;
        }
        int k1 = children.length;
        int[] ai = new int[k1 << 1];
        int l1 = ((l - (k1 + 1) * super.spacing));
        int i2 = l1;
        int j2 = -1;
        int k2 = 0;
        int l2 = 1;
        while (k2 < k1) {
            LayoutCell layoutcell;
            switch ((layoutcell = super.children[k2]).type) {
                default:
                    break;

                case 0:
                    // rows without their own layout share the column widths
                    int i3 = 0;
                    int j3 = container.size();
                    for (int k3 = 0; k3 < j3; k3++) {
                        UiComponent component;
                        ComponentContainer componentcontainer;
                        UiComponent component1;
                        if (!(component = container.get(k3)).hidden && component instanceof ComponentContainer && (componentcontainer = (ComponentContainer) component).layoutManager == null && !(component1 = componentcontainer.get(k2)).hidden) {
                            component1.layout(0, l, i1, j1);
                            i3 = Math.max(i3, component1.width);
                        }
                    }

                    ai[l2] = i3;
                    break;

                case 2:
                    ai[l2] = layoutcell.value;
                    break;

                case 3:
                    ai[l2] =((l1) * layoutcell.value) / 100;
                    break;

                case 1:
                    j2 = l2;
                    ai[l2] = 0;
                    break;
            }
            i2 -= ai[l2];
            k2++;
            l2 += 2;
        }
        if (j2 != -1)
            ai[j2] = Math.max(0, i2);
        computeSizes(ai, j2 != -1 ? 0 : k, l);
        int l3 = j + super.margin;
        int i4 = i + super.spacing;
        int j4 = container.size();
        for (int k4 = 0; k4 < j4; k4++) {
            UiComponent component2;
            if (!(component2 = container.get(k4)).hidden) {
                if (component2 instanceof ComponentContainer && ((ComponentContainer) component2).layoutManager == null)
                    super.positionChildren((ComponentContainer) component2, ai, i, l3, j1, l, 0);
                else {
                    component2.layout(1, l - 2 * super.spacing, 0, j1);
                    component2.setLocation(i4, l3);
                }
                l3 += component2.height + super.margin;
            }
        }

        container.width = l;
        container.height = i1 != 0 ? j1 : l3 - j;
    }
}
