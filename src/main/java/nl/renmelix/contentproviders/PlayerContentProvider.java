package nl.renmelix.contentproviders;

import java.util.Map;

import nl.renmelix.state.PlayerState;

import org.apache.commons.lang3.ArrayUtils;

/**
 * The player map fetched by PlayerState, passed on as is.
 */
public class PlayerContentProvider implements ContentProvider<PlayerState, Map> {

    @Override
    public Map getData(PlayerState state, Object... args) {
        return ArrayUtils.isEmpty(args) ? null : (Map) args[0];
    }
}
