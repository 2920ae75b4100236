/*
 * A Vector of Sprite objects that moves, collides and removes its members as one group, used for
 * ships, cannons, shore pieces, bombs and explosions. Engine calls moveShips, moveBombs and
 * moveBooms once per tick. Collisions cross fleets: a ship hitting shore piece k destroys cannon
 * k, and a bomb hitting a ship sinks it. Destroyed cannons are set to null rather than removed, so
 * a cannon's index always stays its column; for this reason several methods skip null entries. The
 * step and boundary setters apply only to the sprites present when they are called.
 */
import java.io.IOException;
import java.util.Vector;

public class Fleet extends Vector {
    private int i;
    private int left_edge;
    private int right_edge;

    private int bottom_edge;
    private int horizontalStep;
    private int direction;
    private int verticalStep;
    private Media media;


    /**
     * The cached edges start at the opposite extremes, so they match no sprite until they are set.
     */
    public Fleet() throws IOException {
        this.media = Media.getMedia();
        left_edge = Integer.MAX_VALUE;
        right_edge = Integer.MIN_VALUE;
        bottom_edge = Integer.MIN_VALUE;
    }

    public void addSprite(Sprite sprite) {
        addElement(sprite);
    }

    /**
     * If the sprite lies on one of the cached edges, the fleet is checked again before the element
     * is removed.
     */
    public boolean removeSprite(Sprite sprite) {
        try {
        if (sprite.getX() - sprite.getWidth() / 2 == left_edge)resync();
        if (sprite.getX() + sprite.getWidth() / 2 == right_edge) resync();
        if (sprite.getY() + sprite.getHeight() == bottom_edge) resync();            
        } catch(Exception e) {
        }

        return removeElement(sprite);
    }

    /**
     * Sets the slot to null instead of removing it, so the indices of the other sprites, such as
     * cannon columns, do not shift.
     */
    public void replaceSprite(Sprite sprite) {
        try {
            if (sprite != null) {
                if (sprite.getX() - sprite.getWidth() / 2 == left_edge)resync();
                if (sprite.getX() + sprite.getWidth() / 2 == right_edge) resync();
                if (sprite.getY() + sprite.getHeight() == bottom_edge) resync();

                setElementAt(null, indexOf(sprite));
            }
        } catch(Exception e) {
        }
    }

    /**
     * Every ship moves and animates, is dropped once past its boundary, and stops on reaching the
     * shore or a standing ship.
     */
    public void moveShips(Fleet shore, Fleet cannons, Fleet booms) {
        try {
            Sprite s, sp;
            for (int i = 0; i < size(); i++) {
                s = (Sprite) elementAt(i);

                s.move();
                s.tick();

                checkEdges(s);
                // a dropped ship is not tested, and the next one now holds index i
                if (!contains(s)) { i--; continue; }
                // ship reached the shore
                sp = shore.intersect(s);
                if (sp != null) {
                    // Relies on the shore pieces and cannons sharing index order, one piece per
                    // column, so shore piece k maps to cannon slot k.
                    Sprite cannon = (Sprite) cannons.elementAt(shore.indexOf(sp));
                    if (cannon != null) {
                        cannons.replaceSprite(cannon);
                        booms.addSprite(new Sprite(cannon.getX(), cannon.getY(),
                                media.getBooms(), booms, "booms"));
                        if (CoastalForce.isSound()) {
                            media.play(1, true);
                        }
                    }
                    // The ship stops on the shore even when that column's cannon is already gone.
                    s.stop();
                } else {
                    // stop behind a ship that is already standing
                    sp = intersect(s);
                    // A ship that touches a standing one stops too, so each wave piles up behind
                    // the first ship to land.
                    if (sp != null) {
                        if (sp.standsStill()) s.stop();
                    }
                }
            }
        } catch(Exception e) {
        }
    }

    /**
     * Moves each bomb upward; a bomb is removed when it reaches the top or hits a ship, and the
     * index is stepped back so the next bomb is not skipped.
     */
    public void moveBombs(Fleet ships, Fleet booms, Scores scores) {
        try {
            Sprite s, os;
            for (int i = 0; i < size(); i++) {
                s = (Sprite) elementAt(i);
                s.move();

                if (s.getY() <= 0) {
                    removeSprite(s);
                    i--;
                } else {
                    //check for intersections
                    os = ships.intersect(s);
                    if (os != null) {
                        removeSprite(s);
                        i--;
                        sunkShip(ships, booms, scores, os);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Also used directly by Engine's sink-all key. Each ship sunk adds one explosion, plays sound
     * 2 and updates the scores through add and shipSunk.
     */
    public void sunkShip(Fleet ships, Fleet booms, Scores scores, Sprite os) {
        try {
            booms.addSprite(new Sprite(os.getX(), os.getY(),
                    media.getBooms(), booms, "booms"));
            if (CoastalForce.isSound()) {
                media.play(2, true);
            }
            ships.removeSprite(os);
            scores.add();
            scores.shipSunk();
        } catch(Exception e) {
        }
    }

    public void moveBooms() {
        try {
            Sprite s;
            for (int i = 0; i < size(); i++) {
                s = (Sprite) elementAt(i);
                s.move();
                s.tick();
            }
        } catch(Exception e) {
        }
    }

    /**
     * Returns the first sprite in index order that overlaps, or null when none does.
     */
    public Sprite intersect(Sprite sprite) {
        Sprite s;
        for (int i = 0; i < size(); i++) {
            s = (Sprite) elementAt(i);
            if (sprite.intersects(s)) {
                return s;
            }
        }
        return null;
    }

    private void resync() {
        Sprite sprite;
        for (int i = 0; i < size(); i++) {
            sprite = (Sprite) elementAt(i);
            if (sprite != null) {
                this.checkEdges(sprite);
            }
        }
    }

    /**
     * A sprite is removed only after it has moved entirely past its left or right boundary, which
     * is its x plus or minus half its width.
     */
    private void checkEdges(Sprite sprite) {
        if (((sprite.getX() + sprite.getWidth() / 2) < sprite.getLeftBoundary()) || (sprite.getX() - sprite.getWidth() / 2 > sprite.getRightBoundary())) {
            this.removeSprite(sprite);
        }
    }

    /**
     * The bound is not stored in the fleet, so sprites added later keep their own bottom boundary.
     */
    public void setBottomBoundary(int bottom) {
        Sprite sprite;
        for (int i = 0; i < size(); i++) {
            sprite = (Sprite) elementAt(i);
            if (sprite != null) {
                sprite.setBottomBoundary(bottom);
            }
        }
    }

    /**
     * Also records the value as the fleet's direction.
     */
    public void setHorizontalStep(int horizontalStep) {
        Sprite sprite;
        for (int i = 0; i < size(); i++) {
            sprite = (Sprite) elementAt(i);
            if (sprite != null) {
                sprite.setXStep(horizontalStep);
            }
        }
        this.horizontalStep = horizontalStep;
        direction = horizontalStep;
    }

    public void setVerticalStep(int verticalStep) {
        Sprite sprite;
        for (int i = 0; i < size(); i++) {
            sprite = (Sprite) elementAt(i);
            if (sprite != null) {
                sprite.setYStep(verticalStep);
            }
        }
        this.verticalStep = verticalStep;
    }

    /**
     * True when every slot is null, which includes an empty fleet; Engine reads true for its
     * cannons as all cannons lost.
     */
    public boolean isNull() {
        for(int i = 0; i < size(); i++) {
            if (elementAt(i) != null) return false;
        }
        return true;
    }

    /**
     * Null slots are skipped, so an empty fleet counts as standing still.
     */
    public boolean standsStill() {
        Sprite sprite;
        for (int i = 0; i < size(); i++) {
            sprite = (Sprite) elementAt(i);
            if (sprite != null) {
                if (!sprite.standsStill()) return false;
            }            
        }

        return true;
    }

    /**
     * Returns a new fleet of the non-null sprites in their original order; positions in it differ
     * from the original indices wherever a null came before.
     */
    public Fleet removeNulls() {
        Fleet f = null;
        try {
            f = new Fleet();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Sprite sprite;
        for (int i = 0; i < size(); i++) {
            sprite = (Sprite) elementAt(i);
            if (sprite != null) {
                f.addSprite(sprite);
            } 
        }
        return f;
    }
}
