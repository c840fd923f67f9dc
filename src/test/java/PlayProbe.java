import org.junit.Test;

public class PlayProbe {
    @Test
    public void probe() {
        Phone.start();
        System.out.println("sound " + Phone.waitScreen(1, 15000));
        Phone.key(Phone.LEFT_SOFT);
        System.out.println("title " + Phone.waitScreen(17, 5000));
        Phone.key(Phone.OK);
        System.out.println("menu " + Phone.waitScreen(3, 10000));
        System.out.println("packs " + Phone.open(4));
        for (int i = 0; i < 3; i++) Phone.key(Phone.DOWN);
        Phone.key(Phone.OK);
        System.out.println("levels " + Phone.waitScreen(5, 5000) + " sc=" + Config.sc + " stage=" + GameController.getCurrentScreen());
        Phone.key(Phone.OK);
        System.out.println("start " + Phone.waitScreen(7, 5000));
        System.out.println("play " + Phone.waitScreen(2, 8000));
        Phone.frames(20);
        GameScreen2 g = (GameScreen2) GameController.screen;
        System.out.println("level " + g.currentLevel + " panel " + g.currentPanel + " stopped " + GameScreen2.stopped
                + " types " + GameBoard.tiles[0].type + "," + GameBoard.tiles[1].type + "," + GameBoard.tiles[2].type
                + " layout " + GameBoard.region.bottom + " time " + TimeBar.currentTime + "/" + TimeBar.totalTime);
        for (int j = 0; j < GameBoard.columnCount; j++)
            System.out.println("col " + j + " " + GameBoard.columns[j].position.x + "," + GameBoard.columns[j].position.y);
        for (int i = 0; i < 14; i++)
            System.out.println("slot " + i + " " + GameBoard.slots[i][0].offset.x + "," + GameBoard.slots[i][0].offset.y + " "
                    + GameBoard.slots[i][0].image.getWidth() + "x" + GameBoard.slots[i][0].image.getHeight() + " id " + GameBoard.slots[i][0].id + "/" + GameBoard.slots[i][1].id);
    }
}
