package game.work.skill;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.pathfinding.Canvas2D;
import game.pathfinding.Point;
import app.map.TiledSprite;
import app.map.TileCache;
import app.net.ByteValue;
import app.net.IntValue;
import app.net.Record;
import app.net.StringParam;
import app.net.Value;
import game.work.main.GameScreen;
import pmsj.work.tables.GameConstants;
import pmsj.work.tables.Sprite;

/**
 * Minimap of the current map: projects map objects, markers and extra objects into a small clipped
 * view, scaled down by scale, with an optional nearest-to-center label.
 */
public final class MapView {
    public static boolean initialized;
    public static byte[] buffer;

    /**
     * Danh sách các đối tượng trên bản đồ (Record), các cột được dùng:
     * - Cột 0: ID đối tượng
     * - Cột 1: Nhãn của đối tượng
     * - Cột 2: Kiểu hiển thị
     * - Cột 3: Chỉ số x
     * - Cột 4: Chỉ số y
     * - Cột 7: Giá trị so với TileMap.getStartX() (0: luôn hiển thị)
     * - Cột 8: Trạng thái (biểu tượng đánh dấu)
     */
    public static Vector mapObjects = new Vector();

    /**
     * List chứa các đối tượng bổ sung (Record):
     * - Mục 1: Chỉ số x của đối tượng
     * - Mục 2: Chỉ số y của đối tượng
     * - Mục 3: Nhãn của đối tượng
     */
    public static Vector extraObjects = new Vector();
    private static Sprite selectedMarker = new Sprite(911613, 0);
    private static Sprite pinMarker = new Sprite(9110508, 0);
    private int scale;
    private Vector sprites = new Vector();
    private Image mapImage;
    private Sprite cursorSprite;
    private Point camera = new Point(0, 0);
    private short cellSize;
    private Point origin;
    private short viewWidth;
    private short viewHeight;
    private Vector pathPoints = new Vector(2);
    private Value[] overlays;

    public MapView(int cellSize, Point origin, short viewWidth, short viewHeight, boolean useIcons) {
        this.cellSize = (short) cellSize;
        this.origin = origin;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        if (useIcons) {
            this.cursorSprite = new Sprite(5720707, 0);
        }
    }

    /**
     * Returns the stored position of the first object visible on the current map whose column 3
     * and column 4 values are both within 2 of (x, y), or null if none matches.
     */
    public static Point findObjectAt(int x, int y) {
        Point result = null;
        int currentId = TileMap.getInstance().getStartX();

        for (int idx = 0; idx < mapObjects.size(); ++idx) {
            Record obj = (Record) mapObjects.elementAt(idx);
            int objId = obj.getInt(7);
            // The strict comparison means a difference of exactly 3 does not match, so e.g. x=10
            // matches objects at 8..12.
            int threshold = 3;
            if ((objId == 0 || objId == currentId)
                    && Math.abs(obj.getInt(3) - x) < threshold
                    && Math.abs(obj.getInt(4) - y) < threshold) {
                result = new Point(obj.getInt(3), obj.getInt(4));
                break;
            }
        }

        return result;
    }

    /**
     * Sets column 8 on the first object with this ID that is visible on the current map; other
     * objects with the same ID are left unchanged.
     */
    public static void setObjectState(int objId, byte state) {
        int size = MapView.mapObjects.size();
        int currentId = TileMap.getInstance().getStartX();

        for (int idx = 0; idx < size; ++idx) {
            // Truy xuất đối tượng từ mapObjects bằng cách chỉ số i
            Record obj = (Record) MapView.mapObjects.elementAt(idx);
            int key = obj.getInt(7);

            // Kiểm tra điều kiện và thiết lập giá trị
            if ((key == 0 || key == currentId) && objId == obj.getInt(0)) {
                obj.values[8].setInt(state);
                break;
            }
        }
    }

    /**
     * Builds the overlay entry in the same layout as the sprite entries: index 1 is x, index 2 is
     * y, index 4 is the label. Indexes 0 and 3 stay null, and paint never reads them for overlays.
     */
    public final void updateOverlays() {
        // Kiểm tra nếu overlays chưa được khởi tạo
        if (this.overlays == null) {
            // Khởi tạo overlays với kích thước 5
            this.overlays = new Value[5];

            // Thiết lập giá trị cho overlays
            this.overlays[1] = new IntValue(PetRegistry.ItemText.worldX / this.scale);
            // Dividing by scale puts world coordinates into minimap space; scale is at least 1
            // after reloadMap, but it is still 0 before the first reload.
            this.overlays[2] = new IntValue(PetRegistry.ItemText.worldY / this.scale);
            this.overlays[4] = new StringParam(PetRegistry.ItemText.getText());
        } else {
            // Nếu overlays đã được khởi tạo, cập nhật giá trị mới
            this.overlays[1].setInt(PetRegistry.ItemText.worldX / this.scale);
            this.overlays[2].setInt(PetRegistry.ItemText.worldY / this.scale);
        }
    }

    /**
     * Draws in this order: background, sprites, overlay, then the label of the entry nearest the
     * screen center. Any exception drops the rest of the frame, but the clip is still restored.
     */
    public final void paint(Graphics graphics) {
        // Thiết lập vùng vẽ (clip) cho canvas graphics
        Canvas2D.setClip(graphics, this.origin.x, this.origin.y, this.viewWidth, this.viewHeight);

        // Đặt màu vẽ về 0
        graphics.a(0);

        try {
            // Tính toán offset từ camera đến gốc của màn hình
            int offsetX = this.origin.x - this.camera.x;
            int offsetY = this.origin.y - this.camera.y;

            // With an offset map the background is the rectangle between the first two corner
            // points. Otherwise it is a quad built from four corners.
            if (TileMap.getInstance().hasOffset()) {
                // Vẽ ảnh bản đồ trong khung chữ nhật và viền
                if (this.pathPoints.size() >= 2) {
                    Point point1 = (Point) this.pathPoints.elementAt(0);
                    Point point2 = (Point) this.pathPoints.elementAt(1);
                    Point p1 = new Point(point1.x + offsetX, point1.y + offsetY);
                    Point p2 = new Point(point2.x + offsetX, point2.y + offsetY);
                    int width = p2.x - p1.x;
                    int height = p2.y - p1.y;
                    TiledSprite.tileVertically(graphics, this.mapImage, p1.x, p1.y, width, height);
                    graphics.a(GameConstants.colorBorderSoft);
                    graphics.b(p1.x, p1.y, width, height);
                }
            } else if (this.pathPoints.size() >= 4) {
                // Vẽ bản đồ bằng hai tam giác và các cạnh viền nếu không có hasOffset()
                Point point1 = (Point) this.pathPoints.elementAt(0);
                Point point2 = (Point) this.pathPoints.elementAt(1);
                Point point3 = (Point) this.pathPoints.elementAt(2);
                Point point4 = (Point) this.pathPoints.elementAt(3);
                int x1 = point1.x + offsetX;
                int y1 = point1.y + offsetY;
                int x2 = point2.x + offsetX;
                int y2 = point2.y + offsetY;
                int x3 = point3.x + offsetX;
                int y3 = point3.y + offsetY;
                int x4 = point4.x + offsetX;
                int y4 = point4.y + offsetY;
                graphics.a(6250335);
                // Two triangles share the edge from point 1 to point 2, so points 3 and 4 must lie
                // on opposite sides of it to fill the quad.
                graphics.a(x1, y1, x2, y2, x3, y3);
                graphics.a(x1, y1, x2, y2, x4, y4);
                graphics.a(GameConstants.colorBorderSoft);
                graphics.a(x1, y1, x3, y3);
                graphics.a(x1, y1, x4, y4);
                graphics.a(x2, y2, x3, y3);
                graphics.a(x2, y2, x4, y4);
            }

            // Duyệt qua tất cả các đối tượng trong mảng `sprites` để vẽ
            int spriteCount = this.sprites.size();
            // The screen center is the reference for choosing which label to show.
            int maxWidth = GameScreen.screenWidth >> 1;
            int maxHeight = GameScreen.screenHeight >> 1;
            int minDistance = 9999;
            Value[] closestSprite = null;

            // Iterates backwards, so entries added earlier are drawn on top, and on a distance tie
            // the later entry wins the label.
            for (int i = spriteCount - 1; i >= 0; --i) {
                Value[] sprite = (Value[]) this.sprites.elementAt(i);
                int spriteX = sprite[1].intValue() - this.camera.x;

                // Nếu tọa độ x của sprite nằm ngoài vùng hiển thị, bỏ qua
                if (spriteX < 0 || spriteX > this.viewWidth) {
                    continue;
                }

                int spriteY = sprite[2].intValue() - this.camera.y;

                // Nếu tọa độ y của sprite nằm ngoài vùng hiển thị, bỏ qua
                if (spriteY < 0 || spriteY > this.viewHeight) {
                    continue;
                }

                int drawX = this.origin.x + spriteX;
                int drawY = spriteY + this.origin.y;
                int type = sprite[0].intValue();

                if (this.cursorSprite != null) {
                    this.cursorSprite.drawFrame(graphics, drawX, drawY, type, 0);
                    // Chebyshev distance from the screen center: a sprite at (100,90) with center
                    // (120,160) gives max(20,70)=70.
                    int distance = Math.max(Math.abs(maxWidth - drawX), Math.abs(maxHeight - drawY));
                    if (distance < minDistance) {
                        closestSprite = sprite;
                        minDistance = distance;
                    }
                } else {
                    // Đặt màu cho sprite khi không có `cursorSprite`
                    switch (type) {
                        case 1:
                            graphics.a(GameConstants.colorDialog);
                            break;
                        case 2:
                            graphics.a(GameConstants.COLOR_PRIMARY);
                            break;
                        case 3:
                            graphics.a(GameConstants.colorBorderSoft);
                            break;
                        default:
                            graphics.a(GameConstants.COLOR_PRIMARY);
                    }
                    graphics.c(drawX - 1, drawY - 1, 2, 2);
                }

                // Vẽ thêm biểu tượng đánh dấu cho sprite nếu có giá trị
                int value = sprite[3].intValue();
                if (value > 0) {
                    Sprite marker;
                    int markerX;
                    int markerY;
                    if (this.cursorSprite != null) {
                        marker = selectedMarker;
                        markerX = drawX - (marker.getWidth() >> 1);
                        markerY = drawY - marker.getHeight() - 2;
                        marker.drawFrame(graphics, markerX, markerY, value, 0);
                    } else {
                        marker = pinMarker;
                        markerX = drawX - (marker.getWidth() >> 1) - 1;
                        markerY = drawY - marker.getHeight() - 2;
                        marker.drawFrame(graphics, markerX, markerY, value - 1, 0);
                    }
                }
            }

            // Vẽ thêm đối tượng overlays nếu có
            if (this.overlays != null) {
                int overlayX = this.overlays[1].intValue() - this.camera.x + this.origin.x;
                int overlayY = this.overlays[2].intValue() - this.camera.y + this.origin.y;

                if (this.cursorSprite != null) {
                    this.cursorSprite.drawFrame(graphics, overlayX, overlayY, 0, 0);
                    // minDistance is not updated here; it is not needed because the overlay is the
                    // last candidate.
                    if (Math.max(Math.abs(maxWidth - overlayX), Math.abs(maxHeight - overlayY)) < minDistance) {
                        closestSprite = this.overlays;
                    }
                } else {
                    graphics.a(GameConstants.colorHighlight);
                    graphics.c(overlayX - 1, overlayY - 1, 3, 3);
                }
            }

            // Vẽ văn bản nếu có closestSprite
            if (closestSprite != null) {
                // Every candidate must have its label at index 4 and x/y at indexes 1 and 2.
                String text = closestSprite[4].toString();
                graphics.a(GameConstants.COLOR_PRIMARY);
                int textWidth = GameConstants.defaultFont.stringWidth(text);
                int textX = closestSprite[1].intValue() - this.camera.x + this.origin.x - (textWidth >> 1);
                int textY = closestSprite[2].intValue() - this.camera.y + this.origin.y - GameConstants.defaultFont.getHeight();
                graphics.drawString(text, textX, textY, 0);
            }
        } catch (Exception e) {
            // Bỏ qua lỗi khi vẽ
        } finally {
            // Khôi phục lại clip ban đầu
            Canvas2D.resetClip(graphics);
        }
    }

    /**
     * Tries to move the view center by (dx,dy) in the given direction. If the target is off the
     * map, a vertical move may first slide sideways and then retry with the other axis component
     * zeroed and, for vertical moves, half the dy. Returns false when no step fits.
     */
    public final boolean moveCamera(int direction, boolean isVertical, int dx, int dy) {
        while (true) {
            Point point = new Point(this.camera.x + (this.viewWidth / 2 - this.origin.x),
                    this.camera.y + (this.viewHeight / 2 - this.origin.y));
            TileMap tileMap = TileMap.getInstance();
            if (direction == GameConstants.keyCodes[5]) {
                if (tileMap.isOnMap((point.x + dx) * this.scale, (point.y + dy) * this.scale)) {
                    this.camera.translate(dx, dy);
                    return true;
                }
                // Recursive calls pass isVertical=false, so they cannot branch again; this bounds
                // the recursion to one level.
                if (isVertical && !TileMap.getInstance().hasOffset()
                        && (moveCamera(GameConstants.keyCodes[2], false, dy, 0)
                        || moveCamera(GameConstants.keyCodes[3], false, dy, 0))) {
                    // Retrying with dx=0 and isVertical=false makes the next pass either succeed
                    // or return false, so the loop ends.
                    direction = GameConstants.keyCodes[5];
                    dx = 0;
                    isVertical = false;
                    dy >>= 1;
                    continue;
                }
                return false;
            }
            if (direction == GameConstants.keyCodes[4]) {
                if (tileMap.isOnMap((point.x + dx) * this.scale, (point.y - dy) * this.scale)) {
                    this.camera.translate(dx, -dy);
                    return true;
                }
                if (isVertical) {
                    if (!TileMap.getInstance().hasOffset()
                            && (moveCamera(GameConstants.keyCodes[2], false, dy, 0)
                            || moveCamera(GameConstants.keyCodes[3], false, dy, 0))) {
                        dx = 0;
                        isVertical = false;
                        dy >>= 1;
                        continue;
                    }
                }
                return false;
            } else if (direction == GameConstants.keyCodes[2]) {
                if (tileMap.isOnMap((point.x - dx) * this.scale, (point.y + dy) * this.scale)) {
                    this.camera.translate(-dx, dy);
                    return true;
                }
                if (isVertical) {
                    if (!TileMap.getInstance().hasOffset()
                            && (moveCamera(GameConstants.keyCodes[4], false, 0, dx >> 1)
                            || moveCamera(GameConstants.keyCodes[5], false, 0, dx >> 1))) {
                        direction = GameConstants.keyCodes[2];
                        dy = 0;
                        isVertical = false;
                        continue;
                    }
                }
                return false;
            } else if (direction == GameConstants.keyCodes[3]) {
                if (tileMap.isOnMap((point.x + dx) * this.scale, (point.y + dy) * this.scale)) {
                    this.camera.translate(dx, dy);
                    return true;
                }
                if (isVertical) {
                    if (!TileMap.getInstance().hasOffset()
                            && (moveCamera(GameConstants.keyCodes[4], false, 0, dx >> 1)
                            || moveCamera(GameConstants.keyCodes[5], false, 0, dx >> 1))) {
                        direction = GameConstants.keyCodes[3];
                        dy = 0;
                        isVertical = false;
                        continue;
                    }
                }
                return false;
            }
            return false;
        }
    }

    /**
     * Call this after the map changes: it recomputes scale, then centers the view, then corner
     * points and background. Sprites are cleared and must be rebuilt with rebuildSprites.
     */
    public final void reloadMap() {
        // Cập nhật giá trị tỷ lệ dựa trên TileMap
        this.scale = Math.max(TileMap.getInstance().getIsoWidth() / this.cellSize, 1);

        // Đặt camera về trung tâm
        this.centerCamera();

        // Điền thông tin cho các điểm liên quan
        int tileId = TileMap.getInstance().collectCorners(this.scale, this.pathPoints);

        // Tạo hình ảnh mới dựa trên ID và màu sắc
        this.mapImage = null;
        this.mapImage = TileCache.createSolidImage(tileId, 1, 7, 2368587);

        // Xóa toàn bộ các đối tượng sprite
        this.sprites.removeAllElements();
    }

    /**
     * Checks whether the point under the tapped offset is on the map; if so, that point becomes
     * the view center.
     */
    public final boolean scrollBy(int offsetX, int offsetY) {
        // Kiểm tra xem điểm mới có nằm trong bản đồ không
        if (TileMap.getInstance().isOnMap((this.camera.x + offsetX - this.origin.x) * this.scale,
                (this.camera.y + offsetY - this.origin.y) * this.scale)) {
            // Cập nhật vị trí camera
            Point camera = this.camera;
            int halfWidth = this.viewWidth / 2 - offsetX;
            int halfHeight = this.viewHeight / 2 - offsetY;
            camera.x -= halfWidth;
            camera.y -= halfHeight;
            return true;
        }

        // Không di chuyển camera nếu điểm mới nằm ngoài bản đồ
        return false;
    }

    /**
     * Centers the view on the tile the player's item is on; the short casts truncate coordinates
     * outside the short range.
     */
    public final void centerCamera() {
        // Chuyển đổi tọa độ từ ô sang đẳng cự và thực hiện phép chia cho tỷ lệ
        Point focusPoint = TileMap.getInstance()
                .tileToIso(PetRegistry.ItemText.tileX, PetRegistry.ItemText.tileY)
                .scaled(this.scale);

        // Cập nhật tọa độ camera
        this.camera.x = (short) (focusPoint.x - ((this.viewWidth >> 1) - this.origin.x));
        this.camera.y = (short) (focusPoint.y - ((this.viewHeight >> 1) - this.origin.y));
    }

    public final Point getCenterTile() {
        // Tạo điểm mới dựa trên vị trí camera và kích thước vùng nhìn
        Point point = new Point(this.camera.x + (this.viewWidth / 2 - this.origin.x),
                this.camera.y + (this.viewHeight / 2 - this.origin.y));

        // Chuyển đổi tọa độ màn hình thành tọa độ ô
        return TileMap.getInstance().screenToTile(point.x * this.scale, point.y * this.scale);
    }

    /**
     * Every entry is {type, x, y, state, label}, the layout paint expects. A single Point is
     * reused, which is why values are copied into new IntValues.
     */
    public final void rebuildSprites() {
        // Xóa tất cả các phần tử cũ trong sprites
        this.sprites.removeAllElements();
        Point point = new Point(0, 0);
        int minX = TileMap.getInstance().getStartX();

        // Xử lý mapObjects
        for (int i = 0; i < mapObjects.size(); ++i) {
            Record obj = (Record) mapObjects.elementAt(i);
            int type = obj.getInt(7);

            // Chỉ lấy đối tượng có cột 7 bằng 0 hoặc bằng giá trị của TileMap
            if (type == 0 || type == minX) {
                // Lấy tọa độ của đối tượng, chuyển đổi sang tọa độ nhìn và nhân với tỷ lệ
                TileMap.getInstance().tileToIsoInto(obj.getInt(3), obj.getInt(4), point);
                point.multiply(this.scale);

                // Tạo đối tượng hiển thị và thêm vào sprites
                Value[] value = new Value[]{
                        obj.values[2], new IntValue(point.x),
                        new IntValue(point.y), obj.values[8], obj.values[1]
                };
                this.sprites.addElement(value);
            }
        }

        // Xử lý markers
        Vector markers = TileMap.getInstance().markers;
        for (int i = 0; i < markers.size(); ++i) {
            Actor actor = (Actor) markers.elementAt(i);
            // Thiết lập tọa độ của actor, nhân với tỷ lệ
            point.set(actor.worldX, actor.worldY);
            point.multiply(this.scale);

            // Tạo đối tượng hiển thị và thêm vào sprites
            Value[] value = new Value[]{
                    new ByteValue((byte) 2), new IntValue(point.x),
                    new IntValue(point.y), new ByteValue((byte) 0), new StringParam(actor.text)
            };
            this.sprites.addElement(value);
        }

        // Xử lý extraObjects
        for (int i = 0; i < extraObjects.size(); ++i) {
            Record obj = (Record) extraObjects.elementAt(i);
            // Lấy tọa độ của đối tượng, chuyển đổi sang tọa độ nhìn và nhân với tỷ lệ
            TileMap.getInstance().tileToIsoInto(obj.getInt(1), obj.getInt(2), point);
            point.multiply(this.scale);

            // Tạo đối tượng hiển thị và thêm vào sprites
            Value[] value = new Value[]{
                    new ByteValue((byte) 3), new IntValue(point.x),
                    new IntValue(point.y), new ByteValue((byte) 0), obj.values[3]
            };
            this.sprites.addElement(value);
        }
    }
}
