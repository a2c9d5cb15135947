/*
 * Stand-in for the product's companion servers (MAC server and web "speedyfs" server): not the
 * real servers. This class keeps their JSON state in <dataDir>/state.json.
 */
package mediaserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Comments, likes, tags and comment timestamps of the stand-in, saved after every change. */
class ServerState {

    /** One page comment: key = title, value = text, ts = its identity. */
    static class PageComment {
        String key;
        String value;
        String ts;
    }

    /** One comments-panel comment. */
    static class PanelComment {
        String title;
        String desc;
        String ts;
        String user;
    }

    Map<String, Integer> fav = new HashMap<>();
    Map<String, String> tags = new HashMap<>();
    Map<String, List<PageComment>> pageComments = new HashMap<>();
    /** Millis (as text) of the last change of a photo's page comments. */
    Map<String, String> pageCommentsTs = new HashMap<>();
    Map<String, List<PanelComment>> panelComments = new HashMap<>();

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    static ServerState load(File file) throws IOException {
        if (!file.exists()) {
            return new ServerState();
        }
        String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        ServerState state = GSON.fromJson(json, ServerState.class);
        if (state == null) {
            return new ServerState();
        }
        if (state.fav == null) state.fav = new HashMap<>();
        if (state.tags == null) state.tags = new HashMap<>();
        if (state.pageComments == null) state.pageComments = new HashMap<>();
        if (state.pageCommentsTs == null) state.pageCommentsTs = new HashMap<>();
        if (state.panelComments == null) state.panelComments = new HashMap<>();
        return state;
    }

    void save(File file) throws IOException {
        Files.write(file.toPath(), GSON.toJson(this).getBytes(StandardCharsets.UTF_8));
    }

    List<PageComment> pageCommentsOf(String id) {
        return pageComments.computeIfAbsent(id, k -> new ArrayList<>());
    }

    List<PanelComment> panelCommentsOf(String id) {
        return panelComments.computeIfAbsent(id, k -> new ArrayList<>());
    }

    /** Forgets everything kept about a deleted file. */
    void forget(String id) {
        fav.remove(id);
        tags.remove(id);
        pageComments.remove(id);
        pageCommentsTs.remove(id);
        panelComments.remove(id);
    }
}
