package unnamed;

public class BoxLayout extends ComponentLayout {

    public final int margin;
    public final int spacing;
    public final LayoutCell[] children;

    public BoxLayout(int i, int j, LayoutCell alayoutcell[]) {
        children = alayoutcell;
        spacing = i;
        margin = j;
    }

    public void layoutCells(ComponentContainer container, int i, int j, int k, int l, int i1, int j1) {
        if (container.size() != children.length)
            throw new IllegalArgumentException();
        if (container.hidden) {
            container.height = 0;
            container.width = 0;
            return;
        }
        int k1 = children.length;
        int[] ai = new int[k1 << 1];
        int l1 = ((l - (k1 + 1) * spacing));
        int i2 = l1;
        int j2 = -1;
        int k2 = 0;
        int l2 = 1;
        while (k2 < k1) {
            LayoutCell layoutcell;
            switch ((layoutcell = children[k2]).type) {
                default:
                    break;

                case 0:
                    UiComponent component;
                    if ((component = container.get(k2)) != null && !component.hidden) {
                        component.layout(0, l1, i1, j1);
                        ai[l2] = component.width;
                    } else {
                        ai[l2] = 0;
                    }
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
        // the filling cell takes the space the other cells leave
        if (j2 != -1)
            ai[j2] = Math.max(0, i2);
        computeSizes(ai, j2 != -1 ? 0 : k, l);
        positionChildren(container, ai, i, j, j1, l, margin);
    }

    // ai holds (offset, size) pairs; the offsets are filled in here
    public final void computeSizes(int ai[], int i, int j) {
        if (i == 0) {
            int k = 0;
            int j1 = spacing;
            int l1 = children.length;
            for (int j2 = 0; j2 < l1; j2++) {
                ai[k++] = j1;
                j1 += ai[k++] + spacing;
            }


        } else {
            // cells fall into a left, centre or right group by their flags; a group never goes back to an earlier one
            int ai1[] = new int[3];
            ai1[2] = -1;
            ai1[1] = -1;
            ai1[0] = -1;
            int ai2[] = new int[3];
            LayoutCell layoutcell;
            int k1 = (i = 0);
            for (int l2 = children.length; k1 < l2; k1++) {
                int i3;
                if (((i3 = (layoutcell = children[k1]).flags) & 4) == 0) {
                    if ((i3 & 1) != 0) {
                        if (i < 1)
                            i = 1;
                    } else if (i < 2)
                        i = 2;
                }
                ai1[i] = k1;
                ai2[i] += ai[(k1 << 1) + 1] + spacing;
            }

            int l = 0;
            int l2 = 0;
            int j3 = spacing;
            int k3 = ai1[0];
            for (; l <= k3; l++) {
                ai[l2++] = j3;
                j3 += ai[l2++] + spacing;
            }


            if (ai2[0] > 0)
                ai2[0] -= spacing;
            int k4 = (((j + ai2[0]) - ai2[1]) - ai2[2]) / 2;
            int i3 = ai1[1];
            for (; l <= i3; l++) {
                ai[l2++] = k4;
                k4 += ai[l2++] + spacing;
            }


            int j4 = j - ai2[2];
            int l4 = ai1[2];
            for (; l <= l4; l++) {
                ai[l2++] = j4;
                j4 += ai[l2++] + spacing;
            }


        }
    }

    public final void positionChildren(ComponentContainer container, int ai[], int i, int j, int k, int l, int i1) {
        container.locX = i;
        container.locY = j;
        int j1;
        if ((j1 = container.size()) == 0) {
            container.height = 0;
            container.width = 0;
            return;
        }
        int k1 = children.length;
        int l1 = i1;
        for (int l3 = 0; l3 < k1; l3++) {
            UiComponent component;
            if ((component = container.get(l3)) != null && !component.hidden) {

                component.layout(children[l3].type != 0 ? 1 : 0, ai[(l3 << 1) + 1], 0, k);
                l1 = Math.max(l1, component.height + i1);
            }
        }

        container.width = l;
        container.height = l1;
        for (int i2 = 0; i2 < k1; i2++) {
            UiComponent component1;
            if ((component1 = container.get(i2)) != null && !component1.hidden) {
                LayoutCell layoutcell1;
                int k2 = (layoutcell1 = children[i2]).flags;
                int i4 = ai[i2 << 1];
                int j4 = ai[(i2 << 1) + 1];
                component1.setLocation((k2 & 4) == 0 ? (k2 & 8) == 0 ? i4 + ((j4 - component1.width)) / 2 : i4 + j4 - component1.width : i4, (k2 & 0x10) != 0 ? i1 : (k2 & 0x20) == 0 ? ((l1 - component1.height)) / 2 : ((-i1 + l1) - component1.height));

            }
        }

    }
}
