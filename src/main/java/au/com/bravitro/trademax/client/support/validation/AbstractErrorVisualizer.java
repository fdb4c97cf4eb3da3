/*
 * Holds a path-to-path map that subclasses use to redirect a violation's property path before
 * looking up where to show it; a later mapping for the same fromPath replaces the earlier one.
 */
package au.com.bravitro.trademax.client.support.validation;

import com.google.common.collect.Maps;

import java.util.Map;

public abstract class AbstractErrorVisualizer implements ErrorVisualizer {
    private final Map<String, String> pathMappings = Maps.newHashMap();

    @Override
    public ErrorVisualizer addPathMapping(String fromPath, String toPath) {
        this.pathMappings.put(fromPath, toPath);
        return this;
    }

    /**
     * One lookup only, not chained; unmapped paths come back unchanged.
     */
    protected String getActualPath(String path) {
        String mappedPath = pathMappings.get(path);
        return mappedPath != null ? mappedPath : path;
    }

}
