/*
 * A composite filter. Callers register inner filters as initial, terminal or plain members, and
 * wire them to each other and to the group themselves. newTextureReady routes by source. A texture
 * from a terminal member goes to the group's targets under the group's own name and size, and any
 * other texture goes to every initial member. All three lists are guarded by listLock, the same
 * lock as the targets, and release and destroy reach every member.
 */
package project.android.imageprocessing.filter;

import java.util.ArrayList;
import java.util.List;

import project.android.imageprocessing.d.GLTextureOutputRenderer;
import project.android.imageprocessing.f.GLTextureInputRenderer;

/**
 * A filter made of filters. Textures from outside go to the initial filters; what a terminal
 * filter hands the group goes on to the group's targets. The group draws nothing itself.
 */
public class GroupFilter extends BasicFilter {

    private final List<BasicFilter> initialFilters = new ArrayList<BasicFilter>();
    private final List<BasicFilter> terminalFilters = new ArrayList<BasicFilter>();
    /**
     * Holds every member once, whatever its role; this is the list that release and destroy walk.
     */
    private final List<BasicFilter> filters = new ArrayList<BasicFilter>();

    public GroupFilter() {
        super();
    }

    protected void registerInitialFilter(BasicFilter filter) {
        synchronized (listLock) {
            initialFilters.add(filter);
            register(filter);
        }
    }

    protected void registerFilter(BasicFilter filter) {
        synchronized (listLock) {
            register(filter);
        }
    }

    protected void registerTerminalFilter(BasicFilter filter) {
        synchronized (listLock) {
            terminalFilters.add(filter);
            register(filter);
        }
    }

    protected void removeTerminalFilter(BasicFilter filter) {
        synchronized (listLock) {
            terminalFilters.remove(filter);
            // A filter that is also initial stays a member.
            if (!initialFilters.contains(filter)) {
                filters.remove(filter);
            }
        }
    }

    private void register(BasicFilter filter) {
        // Stops a filter registered in two roles from being released or destroyed twice.
        if (!filters.contains(filter)) {
            filters.add(filter);
        }
    }

    @Override
    public void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData) {
        synchronized (listLock) {
            if (terminalFilters.contains(source)) {
                setWidth(source.getWidth());
                setHeight(source.getHeight());
                for (GLTextureInputRenderer target : new ArrayList<GLTextureInputRenderer>(targets)) {
                    target.newTextureReady(texture, this, newData);
                }
                // The terminal filter is unlocked only after its texture has gone to every target.
                source.unlockRenderBuffer();
            } else {
                for (BasicFilter initialFilter : new ArrayList<BasicFilter>(initialFilters)) {
                    // The source stays the outer source, so each initial filter takes its size
                    // from it and unlocks it directly. With two initial filters, the source is
                    // unlocked twice.
                    initialFilter.newTextureReady(texture, source, newData);
                }
            }
        }
    }

    /**
     * Empty because the members draw when textures reach them; a group used as a root renders
     * nothing by itself.
     */
    @Override
    public void onDrawFrame() {
    }

    @Override
    public void setRenderSize(int width, int height) {
        super.setRenderSize(width, height);
        synchronized (listLock) {
            // Forwarded to the terminal members, whose output is what the group's targets see.
            for (BasicFilter terminalFilter : terminalFilters) {
                terminalFilter.setRenderSize(width, height);
            }
        }
    }

    @Override
    public void releaseFrameBuffer() {
        super.releaseFrameBuffer();
        synchronized (listLock) {
            for (BasicFilter filter : filters) {
                filter.releaseFrameBuffer();
            }
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        synchronized (listLock) {
            for (BasicFilter filter : filters) {
                filter.destroy();
            }
        }
    }
}
