package se.lanteno.dynapp.cell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import se.lanteno.dynapp.AppTestBase;
import se.lanteno.dynapp.host.Host;

/** Static cells, dynamic cells, collections in cells, item badges. */
public class CellsTest extends AppTestBase {

    @Test
    public void staticCellShowsTheBoundItem() throws Exception {
        host.launchApp();
        List<String> texts = openJson("{'action':'view-list','config':{'content':'items.json','layout':{'cell':'cell-default'},"
                + "'itembindings':[{'view':'title','source':'$title'},{'view':'subtitle','source':'$name'},{'view':'image','source':'$image'}]}}");
        assertTrue(texts.toString(), texts.containsAll(List.of("One", "Shop", "Two", "Cafe")));
        CellDefault cell = find(host.top().getWindow().getDecorView(), CellDefault.class);
        assertNotNull(((ImageView) cell.findViewWithTag("image")).getDrawable());
    }

    @Test
    public void dynamicCellIsBuiltFromItsJsonViewTree() throws Exception {
        open("view-list");
        View title = host.top().getWindow().getDecorView().findViewWithTag("title");
        LinearLayout tile = (LinearLayout) title.getParent();
        assertEquals(LinearLayout.VERTICAL, tile.getOrientation());
        assertNotNull(((ImageView) tile.getChildAt(0)).getDrawable());
        List<String> texts = Host.texts(host.top().getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("One", "Two")));
    }

    @Test
    public void collectionInACellListsTheNestedItemsAndRunsTheirDetailAction() throws Exception {
        host.launchApp();
        List<String> texts = openJson("{'action':'view-list','content':[{'title':'Fruit','entries':[{'title':'Apple'},{'title':'Pear'}]}],"
                + "'config':{'layout':{'cell':'group'},'itembindings':[{'view':'title','source':'$title'},{'view':'entries','source':{'type':'lookup','value':'entries',"
                + "'config':'{\"layout\":{\"cell\":\"row\"},\"itembindings\":[{\"view\":\"title\",\"source\":\"$title\"}],\"detailaction\":\"toast\",\"detailparameter\":\"$title\"}'}}]}}");
        assertTrue(texts.toString(), texts.containsAll(List.of("Fruit", "Apple", "Pear")));
        host.click("Pear");
        assertEquals("Pear", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void itemBadgeShowsACountAboveZero() throws Exception {
        host.launchApp();
        List<String> texts = openJson("{'action':'view-list','content':[{'title':'One','n':'3'},{'title':'Two','n':'0'}],"
                + "'config':{'layout':{'cell':'row'},'itembindings':[{'view':'title','source':'$title'}],'itembadge':{'type':'count','value':'$n'}}}");
        assertEquals(List.of("One", "3", "Two"), texts.subList(texts.indexOf("One"), texts.size()));
        assertFalse(texts.contains("0"));
    }
}
