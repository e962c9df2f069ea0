/*
 * Builds, draws, loads, syncs and tears down objects of many kinds that share one shape: a type
 * code, an Object array of slots and six short fields, with each kind's own state kept in the
 * slots. Every constructor except the empty protected one calls GameEngine.initObject first and
 * then fills slots and numbered fields for the kind its argument picks, often building child
 * objects through the other constructors. dispose, draw, load and syncProperty each switch on the
 * type field, with one branch per code or group of codes and a default for the rest. Many branches
 * reach shared state through GameEngine.getRoot(), GameEngine.getRegistry() and GameEngine.loader,
 * so those must exist before such kinds are built or disposed.
 */
import java.io.InputStream;
import java.util.Vector;

public class MediaObject {

    /**
     * Does no setup: slots stays null and every short is 0 until other code fills them, so none of
     * the methods below can run on such an object before that.
     */
    protected MediaObject() {
    }

    /**
     * Builds sized kinds. Most cases call initObject and then GameEngine.setSized(first, second)
     * and differ only in the type code and counts. Codes 50, 59, 60 and 104 all become type 59, 67
     * and 163 become 163, and unlisted codes become type 23. Kinds 111 and 113 skip setSized and
     * use first and second as an array length and field values instead.
     */
    public MediaObject(int first, int second, int kind) {
        switch(kind) {
            case 16: {
                // In the cases shown, every slot index written after initObject is below its
                // second argument, and every setField index is below its fifth, as with slot 10
                // and field 3 here against 0x001F and 4.
                GameEngine.initObject((short)16, 0x001F, 2, 9, 4, 0, 0, -1, this);
                GameEngine.setSized(first, second, this);
                // Root slot 12 and its slot 0 must both already be MediaObjects. The reference
                // stored in slot 10 is the same object, so later changes through slot 10 are seen
                // by everything else that reads root slot 12's slot 0.
                MediaObject mo = (MediaObject)(GameEngine.getRoot().slots[12]);
                mo = (MediaObject)mo.slots[0];
                this.slots[10] = (MediaObject)mo;
                // Short 1 becomes 5 and short 0 becomes 0, while left and height, which draw and
                // syncProperty read as width and height, start at 0 and 1.
                GameLogic.setShortAt(1, (short)5, this);
                this.left = (short)0;
                GameLogic.setShortAt(0, (short)0, this);
                this.height = (short)1;
                // After field 3 is set, the two lines below reset shared objects under root slot
                // 12: the status of its slot 15 becomes 0 and the extent of its slot 1 becomes -1.
                // Building a type-16 object therefore changes state that other objects see.
                GameEngine.setField(3, 8, this);
                ((MediaObject)((MediaObject)(GameEngine.getRoot().slots[12])).slots[15]).status = 0;
                ((MediaObject)((MediaObject)(GameEngine.getRoot().slots[12])).slots[1]).extent = -1;
                break;
            }
            case 21: {
                GameEngine.initObject((short)21, 20, 0, -1, 6, 0, 0, -1, this);
                GameEngine.setSized(first, second, this);
                // Java zero-fills these arrays: slots 19 and 16 get 14 ints, slots 18 and 17 get
                // 40, and slot 15 gets 32.
                this.slots[19] = new int[0x000E];
                this.slots[16] = new int[0x000E];
                this.slots[18] = new int[0x0028];
                this.slots[17] = new int[0x0028];
                this.slots[15] = new int[0x0020];
                break;
            }
            case 24: {
                GameEngine.initObject((short)24, 15, 0, -1, 5, 0, 0, -1, this);
                GameEngine.setSized(first, second, this);
                break;
            }
            case 50:
            case 59:
            case 60:
            case 104: {
                // The four codes share one type here. The four-int constructor builds type 50, the
                // seven-int constructor type 104, and the type-only constructor a fixed-size type
                // 60.
                GameEngine.initObject((short)59, 12, 0, -1, 4, 0, 0, -1, this);
                GameEngine.setSized(first, second, this);
                break;
            }
            case 67:
            case 163: {
                // Codes 67 and 163 both become type 163 here, while the four-int constructor's
                // default builds type 67 with an extra field.
                GameEngine.initObject((short)163, 9, 0, -1, 4, 0, 0, -1, this);
                GameEngine.setSized(first, second, this);
                break;
            }
            case 73: {
                GameEngine.initObject((short)73, 15, 0, -1, 5, 0, 0, -1, this);
                GameEngine.setSized(first, second, this);
                break;
            }
            case 84: {
                GameEngine.initObject((short)84, 13, 0, -1, 6, 0, 0, -1, this);
                GameEngine.setSized(first, second, this);
                // dispose for type 84 tests slot 12 for null before clearing its entries, so null
                // is the valid empty state.
                this.slots[12] = null;
                break;
            }
            case 88: {
                GameEngine.initObject((short)88, 21, 0, -1, 8, 0, 0, -1, this);
                GameEngine.setSized(first, second, this);
                // Fields 5 and 7 start at -1. dispose for type 88 sets field 5 back to -1, so -1
                // is its resting value.
                GameEngine.setField(5, -1, this);
                GameEngine.setField(7, -1, this);
                break;
            }
            case 111: {
                GameEngine.initObject((short)111, 2, 0, -1, 2, 0, 0, -1, this);
                // Slot 1 is nulled first, so it stays null when first is 0.
                this.slots[1] = null;
                GameEngine.setField(0, second, this);
                // For example, first 0 and second 7 give field 0 = 7 and a null slot 1, while
                // first 4 gives an int[4]. A negative first throws NegativeArraySizeException.
                if(first != 0) {
                    this.slots[1] = new int[first];
                }
                break;
            }
            case 113: {
                GameEngine.initObject((short)113, 2, 0, -1, 3, 0, 0, -1, this);
                // Field 1 is fixed at 401 no matter the arguments, and first and second go to
                // fields 0 and 2 without setSized.
                GameEngine.setField(1, 401, this);
                GameEngine.setField(0, first, this);
                GameEngine.setField(2, second, this);
                break;
            }
            case 117: {
                GameEngine.initObject((short)117, 11, 0, -1, 4, 0, 0, -1, this);
                GameEngine.setSized(first, second, this);
                break;
            }
            case 142: {
                GameEngine.initObject((short)142, 12, 0, -1, 5, 0, 0, -1, this);
                GameEngine.setSized(first, second, this);
                break;
            }
            case 150: {
                GameEngine.initObject((short)150, 16, 0, -1, 6, 0, 0, -1, this);
                GameEngine.setSized(first, second, this);
                // Slot 15 is nulled, then refilled with an empty Buffer[8] after field 5 is set to
                // -1. dispose for type 150 nulls it again without touching its entries.
                this.slots[15] = null;
                GameEngine.setField(5, -1, this);
                this.slots[15] = new Buffer[8];
                break;
            }
            case 169: {
                GameEngine.initObject((short)169, 12, 0, -1, 5, 0, 0, -1, this);
                GameEngine.setSized(first, second, this);
                // Field 4 starts at -1, and setSized runs first so this write comes after whatever
                // setSized sets.
                GameEngine.setField(4, -1, this);
                break;
            }
            case 171: {
                GameEngine.initObject((short)171, 17, 0, -1, 4, 0, 0, -1, this);
                GameEngine.setSized(first, second, this);
                break;
            }
            case 173: {
                GameEngine.initObject((short)173, 14, 0, -1, 4, 0, 0, -1, this);
                GameEngine.setSized(first, second, this);
                break;
            }
            default: {
                // Unlisted codes get type 23, whose dispose branch only calls
                // GameLogic.releaseResources.
                GameEngine.initObject((short)23, 12, 0, -1, 5, 0, 0, -1, this);
                GameEngine.setSized(first, second, this);
                break;
            }
        }
    }

    /**
     * Builds by type number, and values not listed pass 187. Several cases read
     * GameEngine.getRoot(), the registry or GameEngine.loader, so those must already be set up
     * when such a type is built.
     */
    public MediaObject(int type) {
        // Many codes collapse onto one type: 7, 157 and 181 give 157, the long list of sized codes
        // gives an empty type 144, 47, 55, 106 and the rest of that group give 130, and 97 with
        // 101 gives 101. The three-int, four-int and owner-based constructors give several of
        // those same codes their full forms.
        switch(type) {
            case 0: {
                GameEngine.initObject((short)0, 2, 0, -1, 0, -1, 0, -1, this);
                // The type-0 object holds a type-18 child, which sets its own top to 255.
                this.slots[0] = new MediaObject(18);
                break;
            }
            case 2: {
                GameEngine.initObject((short)2, 3, 0, -1, 0, -1, 0, -1, this);
                // Slots 1 and 2 are nulled before the loader object is built, so they read null
                // while the type-132 constructor runs.
                this.slots[1] = null;
                this.slots[2] = null;
                Buffer buffer = new Buffer();
                // The library name is joined with an empty Buffer and passed to the type-132
                // constructor, which copies it into that child's slot 1 and calls
                // GameEngine.loadBuffer.
                Buffer buffer1 = GameEngine.toBuffer("gamelib");
                this.slots[0] = (MediaObject)(new MediaObject(GameEngine.concat(buffer1.data, buffer), 132));
                // Slots 1 and 2 are a MediaObject[93] of nulls and an int[93] of zeros, both
                // indexed 0 to 92.
                this.slots[1] = (MediaObject[])(new MediaObject[93]);
                this.slots[2] = (int[])(new int[93]);
                break;
            }
            case 3: {
                GameEngine.initObject((short)3, 1, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 4: {
                GameEngine.initObject((short)4, 0x000D, 8, 2, 2, 5, 0, -1, this);
                GameEngine.initView(this);
                // The int cast keeps only the low 32 bits of the millisecond clock, so the value
                // stored in loader field 0 can be negative.
                GameEngine.setField(0, ((int)System.currentTimeMillis()), GameEngine.loader);
                // The type-40 scene is stored in slot 12 before GameLogic.initScene runs on it,
                // and registerTask runs only after that scene is in place.
                this.slots[12] = new MediaObject(40);
                GameLogic.initScene((MediaObject)(this.slots[12]));
                GameLogic.registerTask(this);
                break;
            }
            case 7:
            case 157:
            case 181: {
                // Codes 7, 157 and 181 give an empty type 157. The three-argument Buffer
                // constructor builds a full type 181.
                GameEngine.initObject((short)157, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 8: {
                // Game kinds (8, 20, 26, 27, 37, 39, 75, 78, 118, 119, 122, 124, 127, 135, 183)
                // follow one pattern: a large initObject, GameLogic.initGame, some properties set
                // to -1, then property 14 set to a per-kind constant and property 19 set to 2, or
                // to 1 for types 20 and 135.
                GameEngine.initObject((short)8, 0x0021, 6, 0, 0x001C, 1, 0, -1, this);
                GameLogic.initGame(this);
                GameEngine.setProperty(24, -1, this);
                GameEngine.setProperty(27, -1, this);
                GameEngine.setProperty(26, -1, this);
                GameEngine.setProperty(14, 0x000F001E, this);
                GameEngine.setProperty(19, 2, this);
                break;
            }
            case 9: {
                GameEngine.initObject((short)9, 14, 0, -1, 18, 0, 0, -1, this);
                // Fields 12, 7, 6, 11 and 3 become -1, field 17 becomes 0, field 0 becomes 1, and
                // height becomes 1.
                GameEngine.setField(12, -1, this);
                GameEngine.setField(7, -1, this);
                GameEngine.setField(6, -1, this);
                this.height = (short)1;
                GameEngine.setField(11, -1, this);
                GameEngine.setField(17, 0, this);
                GameEngine.setField(0, 1, this);
                GameEngine.setField(3, -1, this);
                // The loop takes its bound from the array, so slot 11 ends as {-1, -1, -1}.
                this.slots[11] = new int[3];
                for (int i = 0; i < (int)((int[])this.slots[11]).length; i++)
                    ((int[])this.slots[11])[i] = -1;
                break;
            }
            case 10: {
                GameEngine.initObject((short)10, 1, 0, -1, 0, -1, 0, -1, this);
                this.slots[0] = null;
                // Type 10 sets status 6 and height 2 and leaves the other shorts at 0.
                this.status = 6;
                this.height = 2;
                short[] c = new short[5];
                c[0] = 5;
                c[1] = 6;
                c[2] = 7;
                c[3] = 9;
                c[4] = 11;
                // The local array is copied entry by entry into a fresh short[5], so slot 0 ends
                // as {5, 6, 7, 9, 11} and shares no array with the local.
                this.slots[0] = new short[5];
                for (int i = 0; i < 5; i++)
                    ((short[])this.slots[0])[i] = c[i];
                break;
            }
            case 11: {
                GameEngine.initObject((short)11, 2, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 13: {
                GameEngine.initObject((short)13, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 14: {
                GameEngine.initObject((short)14, 4, 0, -1, 1, 0, 0, -1, this);
                // load for type 14 later calls GameEngine.loadList and then puts the shorts it
                // reads into slot 3.
                GameEngine.setupList(this);
                break;
            }
            case 15: {
                // Like types 103, 145 and 158, this marks the object dirty and sets short 1 to -1.
                GameEngine.initObject((short)15, 6, 4, 2, 0, -1, 0, -1, this);
                GameLogic.markDirty(this);
                GameLogic.setShortValue(1, (short)-1, this);
                break;
            }
            case 16:
            case 21:
            case 23:
            case 24:
            case 50:
            case 59:
            case 67:
            case 73:
            case 82:
            case 84:
            case 88:
            case 104:
            case 117:
            case 142:
            case 143:
            case 144:
            case 150:
            case 163:
            case 169:
            case 171:
            case 173: {
                // Every code in this group gives the same empty type 144 with no slots, fields or
                // shorts.
                GameEngine.initObject((short)144, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 18: {
                GameEngine.initObject((short)18, 1, 0, -1, 0, -1, 0, -1, this);
                // Only top changes, to 255. The type-0 constructor builds one of these as its
                // child.
                this.top = (short)255;
                break;
            }
            case 19: {
                GameEngine.initObject((short)19, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 20: {
                GameEngine.initObject((short)20, 0x0022, 4, 0, 0x001D, 1, 0, -1, this);
                GameLogic.initGame(this);
                GameEngine.setProperty(28, -1, this);
                GameEngine.setProperty(27, -1, this);
                GameEngine.setProperty(26, -1, this);
                GameEngine.setProperty(24, -1, this);
                GameEngine.setProperty(14, 917532, this);
                GameEngine.setProperty(19, 1, this);
                // dispose for type 20 disposes slot 33 without a null check, so this type-65 child
                // must still be there at that point.
                this.slots[33] = new MediaObject(65);
                break;
            }
            case 22: {
                GameEngine.initObject((short)22, 2, 0, -1, 0, -1, 0, -1, this);
                // Slot 1 gets a type-95 object with three slots and nothing else set.
                this.slots[1] = new MediaObject(95);
                // The registry's slot 1 must be a MediaObject[] with at least one entry, or the
                // cast or index throws. Its first entry is stored as a shared reference.
                this.slots[0] = ((MediaObject[])GameEngine.getRegistry().slots[1])[0];
                // resetState runs after both slots are filled.
                GameLogic.resetState(this);
                break;
            }
            case 25: {
                GameEngine.initObject((short)25, 3, 0, -1, 1, 0, 0, -1, this);
                break;
            }
            case 26: {
                // Type 26 sets only property 24 to -1, and dispose for type 26 disposes slot 33
                // without a null check, so the type-65 child built below must stay in place.
                GameEngine.initObject((short)26, 0x0023, 4, 0, 0x001A, 1, 0, -1, this);
                GameLogic.initGame(this);
                GameEngine.setProperty(24, -1, this);
                GameEngine.setProperty(14, 1114146, this);
                GameEngine.setProperty(19, 2, this);
                this.slots[33] = new MediaObject(65);
                break;
            }
            case 27: {
                GameEngine.initObject((short)27, 0x0023, 6, 0, 0x001C, 1, 0, -1, this);
                GameLogic.initGame(this);
                GameEngine.setProperty(24, -1, this);
                GameEngine.setProperty(26, -1, this);
                GameEngine.setProperty(27, -1, this);
                GameEngine.setProperty(14, 851994, this);
                GameEngine.setProperty(19, 2, this);
                break;
            }
            case 29: {
                // Type 29 has no slots to fill and goes straight to GameLogic.resetState, as type
                // 22 does after its slots.
                GameEngine.initObject((short)29, 2, 3, 0, 1, 1, 0, -1, this);
                GameLogic.resetState(this);
                break;
            }
            case 31: {
                GameEngine.initObject((short)31, 2, 0, -1, 0, -1, 0, -1, this);
                this.slots[1] = null;
                // Height is set to 255 before extent copies it, so both end at 255.
                this.height = (short)255;
                this.slots[0] = new MediaObject(90);
                this.extent = (short)this.height;
                // The object registers itself in loader slot 2 while it is still being built,
                // before its slot 1 child array exists.
                GameEngine.loader.slots[0x0002] = this;
                // Slot 1 gets an array of exactly one type-0 object, and each of those holds a
                // type-18 child.
                MediaObject[] children = new MediaObject[1];
                for (int i = 0; i < 1; i++)
                    children[i] = new MediaObject(0);
                this.slots[1] = children;
                break;
            }
            case 32: {
                GameEngine.initObject((short)32, 1, 0, -1, 0, -1, 0, -1, this);
                // Type 123 builds two of these type-32 objects, and its dispose clears them with
                // GameEngine.clearList.
                this.slots[0] = new MediaObject(125);
                break;
            }
            case 33: {
                // Shorts 1 and 4 become -1 and 1 after GameLogic.markDirty.
                GameEngine.initObject((short)33, 10, 6, 2, 2, 5, 0, -1, this);
                GameLogic.markDirty(this);
                GameLogic.setShortValue(1, (short)-1, this);
                GameLogic.setShortValue(4, (short)1, this);
                break;
            }
            case 34: {
                GameEngine.initObject((short)34, 2, 0, -1, 1, 0, 0, -1, this);
                break;
            }
            case 35: {
                GameEngine.initObject((short)35, 2, 0, -1, 2, 0, 0, -1, this);
                // Field 0 becomes 93, the same count the type-2 case uses for its two arrays.
                GameEngine.setField(0, 93, this);
                break;
            }
            case 36: {
                GameEngine.initObject((short)36, 2, 0, -1, 0, -1, 0, -1, this);
                Buffer buffer = new Buffer();
                // The source is the buffer for "a" joined with an empty Buffer, and each child's
                // name is a new Buffer(1) or new Buffer(2) joined in front of it.
                Buffer source = new Buffer(GameEngine.concat(GameEngine.toBuffer("a").data, buffer));
                // Both children are type 87 with field 0 set to 3 and share the same storedObjects
                // result as their slot 1.
                this.slots[0] = new MediaObject(GameEngine.concat(new Buffer(1).data, source), GameEngine.storedObjects(this), 3, 87);
                this.slots[1] = new MediaObject(GameEngine.concat(new Buffer(2).data, source), GameEngine.storedObjects(this), 3, 87);
                break;
            }
            case 37: {
                GameEngine.initObject((short)37, 0x0024, 4, 0, 0x001C, 1, 0, -1, this);
                GameLogic.initGame(this);
                // Slots 33 and 34 start null. dispose for type 37 tests both for null before
                // walking them.
                this.slots[0x0022] = null;
                this.slots[0x0021] = null;
                GameEngine.setProperty(26, -1, this);
                GameEngine.setProperty(25, -1, this);
                GameEngine.setProperty(24, -1, this);
                GameEngine.setProperty(27, -1, this);
                GameEngine.setProperty(14, 1212453, this);
                GameEngine.setProperty(19, 2, this);
                break;
            }
            case 38:
            case 42:
            case 57:
            case 105:
            case 128:
            case 141:
            case 168: {
                // Unlike most cases, this group keeps its own code as the type (38, 42, 57, 105,
                // 128, 141 or 168) and sets field 1 to 18.
                GameEngine.initObject((short)type, 2, 0, -1, 3, 0, 0, -1, this);
                this.slots[1] = null;
                GameEngine.setField(1, 18, this);
                break;
            }
            case 39: {
                GameEngine.initObject((short)39, 0x0025, 5, 0, 0x001F, 1, 0, -1, this);
                GameLogic.initGame(this);
                // dispose for type 39 indexes slots 33 and 34 as Cell arrays with no null check
                // whenever field 28 is above 0, so both must hold arrays at least that long by
                // then.
                this.slots[0x0021] = null;
                this.slots[0x0022] = null;
                GameEngine.setProperty(24, -1, this);
                GameEngine.setProperty(30, -1, this);
                GameEngine.setProperty(28, -1, this);
                GameEngine.setProperty(29, -1, this);
                GameEngine.setProperty(27, -1, this);
                GameEngine.setProperty(14, 884763, this);
                GameEngine.setProperty(19, 2, this);
                break;
            }
            case 40: {
                // Type 40 is the scene built into slot 12 by type 4. It has 24 slots and nothing
                // set beyond initObject.
                GameEngine.initObject((short)40, 24, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 43: {
                GameEngine.initObject((short)43, 8, 6, 2, 1, 3, 0, -1, this);
                GameLogic.markDirty(this);
                GameLogic.setShortValue(2, (short)0, this);
                // Slot 5 gets an empty Buffer, so draw can read text.data[0] before any text is
                // loaded. Short 2 is 0 and short 4 is 1.
                Buffer buffer = new Buffer();
                this.slots[5] = (Buffer)buffer;
                GameLogic.setShortValue(4, (short)1, this);
                break;
            }
            case 44: {
                GameEngine.initObject((short)44, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 45: {
                GameEngine.initObject((short)45, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 46: {
                GameEngine.initObject((short)46, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 47:
            case 55:
            case 106:
            case 107:
            case 130:
            case 162:
            case 176:
            case 178:
            case 180: {
                GameEngine.initObject((short)130, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 48: {
                GameEngine.initObject((short)48, 4, 0, -1, 3, 0, 0, -1, this);
                this.slots[3] = null;
                this.slots[2] = null;
                GameEngine.setField(1, -1, this);
                // Slot 3 is one row of 128 ints, and slot 2 is filled with 1 to 6 by the lines
                // below.
                this.slots[3] = new int[1][128];
                this.slots[2] = new int[6];
                ((int[])this.slots[2])[0] = 1;
                ((int[])this.slots[2])[1] = 2;
                ((int[])this.slots[2])[2] = 3;
                ((int[])this.slots[2])[3] = 4;
                ((int[])this.slots[2])[4] = 5;
                ((int[])this.slots[2])[5] = 6;
                // The type-103 child gets this object in its slot 5 as a back reference, as in the
                // type-102 and type-121 cases.
                this.slots[1] = new MediaObject(103);
                ((MediaObject)this.slots[1]).slots[5] = this;
                break;
            }
            case 49: {
                GameEngine.initObject((short)49, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 53: {
                GameEngine.initObject((short)53, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 54: {
                GameEngine.initObject((short)54, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 56: {
                GameEngine.initObject((short)56, 2, 0, -1, 3, 0, 0, -1, this);
                // Slot 1 must come out of GameLogic.initList as a Vector for the type-68 code
                // paths, which call setSize on it.
                GameLogic.initList(this);
                break;
            }
            case 58: {
                GameEngine.initObject((short)58, 1, 0, -1, 1, 0, 0, -1, this);
                GameEngine.setField(0, 0, this);
                // Field 0 is set to 0 before swapMode(3) runs.
                GameLogic.swapMode(3, this);
                break;
            }
            case 60: {
                GameEngine.initObject((short)60, 12, 0, -1, 6, 0, 0, -1, this);
                // Unlike the sized constructor, type 60 here uses fixed setSized values, then sets
                // fields 4 and 3 to 6 and 2.
                GameEngine.setSized(((int)22), 2621520, this);
                GameEngine.setField(4, 6, this);
                GameEngine.setField(3, 2, this);
                break;
            }
            case 63: {
                GameEngine.initObject((short)63, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 64: {
                GameEngine.initObject((short)64, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 65: {
                GameEngine.initObject((short)65, 6, 0, -1, 2, 0, 0, -1, this);
                this.slots[5] = null;
                // Slot 1 becomes the same object that a type-16 object stores in its slot 10.
                // dispose for type 65 clears slots 11 and 12 on it only when slot 11 is occupied.
                this.slots[1] = (MediaObject)((MediaObject)GameEngine.getRoot().slots[12]).slots[0];
                break;
            }
            case 66: {
                GameEngine.initObject((short)66, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 68: {
                GameEngine.initObject((short)68, 3, 0, -1, 3, 0, 0, -1, this);
                GameLogic.initList(this);
                // Slot 2 stays null until load or the two-int constructor's default fills it with
                // shorts.
                this.slots[2] = null;
                break;
            }
            case 69: {
                GameEngine.initObject((short)69, 5, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 72: {
                GameEngine.initObject((short)72, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 75: {
                // Type 75 sets no -1 properties, and its dispose only calls releaseObject, as for
                // types 8 and 119.
                GameEngine.initObject((short)75, 0x0021, 4, 0, 0x0018, 1, 0, -1, this);
                GameLogic.initGame(this);
                GameEngine.setProperty(14, 786456, this);
                GameEngine.setProperty(19, 2, this);
                break;
            }
            case 76: {
                // Type 76 shares initView with type 4 but builds no scene.
                GameEngine.initObject((short)76, 12, 8, 2, 2, 5, 0, -1, this);
                GameEngine.initView(this);
                break;
            }
            case 78: {
                GameEngine.initObject((short)78, 0x0024, 4, 0, 0x001F, 1, 0, -1, this);
                GameLogic.initGame(this);
                // Slot 33 holds an int[5] here. dispose for type 78 clears slots 34 and 35
                // instead.
                this.slots[33] = new int[5];
                GameEngine.setProperty(27, -1, this);
                GameEngine.setProperty(25, -1, this);
                GameEngine.setProperty(26, -1, this);
                GameEngine.setProperty(24, -1, this);
                GameEngine.setProperty(29, -1, this);
                GameEngine.setProperty(14, 950301, this);
                GameEngine.setProperty(19, 2, this);
                break;
            }
            case 79: {
                GameEngine.initObject((short)79, 15, 0, -1, 5, 0, 0, -1, this);
                // Type 79 uses fixed setSized values and shares its dispose branch with types 21
                // and 24.
                GameEngine.setSized(12, 2785365, this);
                GameEngine.setField(4, -1, this);
                break;
            }
            case 80: {
                GameEngine.initObject((short)80, 3, 0, -1, 1, 0, 0, -1, this);
                // Type 80 mirrors type 14 with three slots, and load for type 80 calls
                // GameEngine.loadList alone.
                GameEngine.setupList(this);
                break;
            }
            case 81: {
                // The (obj, kind) constructor builds the same type 81 and also calls setParent.
                GameEngine.initObject((short)81, 3, 0, -1, 0, -1, 0, -1, this);
                GameLogic.markDirty(this);
                // Three shorts, used by draw as fillRect values and by syncProperty as red, green
                // and blue.
                this.slots[2] = new short[3];
                break;
            }
            case 83: {
                GameEngine.initObject((short)83, 5, 0, -1, 6, 0, 0, -1, this);
                // Slots 3 and 4 start null, field 4 is 0, and slot 2 gets an empty Buffer.
                this.slots[3] = null;
                this.slots[4] = null;
                GameEngine.setField(4, 0, this);
                this.slots[2] = new Buffer();
                break;
            }
            case 85: {
                GameEngine.initObject((short)85, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 86: {
                GameEngine.initObject((short)86, 14, 0, -1, 2, 0, 0, -1, this);
                // Field 0 is a fixed constant, and nothing else is set.
                GameEngine.setField(0, 2129985, this);
                break;
            }
            case 90: {
                GameEngine.initObject((short)90, 3, 0, -1, 1, 0, 0, -1, this);
                // Slots 1 and 2 are parallel arrays of four entries: MediaObjects (null) and ints
                // (0).
                this.slots[1] = new MediaObject[4];
                this.slots[2] = new int[4];
                break;
            }
            case 91: {
                GameEngine.initObject((short)91, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 92: {
                GameEngine.initObject((short)92, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 94: {
                GameEngine.initObject((short)94, 1, 0, -1, 1, 0, 0, -1, this);
                GameEngine.setField(0, 0, this);
                break;
            }
            case 95: {
                GameEngine.initObject((short)95, 3, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 96: {
                // Shorts 1 and 8 start at -1. load for type 96 overwrites short 8 from the source.
                GameEngine.initObject((short)96, 6, 9, 2, 0, -1, 0, -1, this);
                GameLogic.markDirty(this);
                GameLogic.setShortValue(1, (short)-1, this);
                GameLogic.setShortValue(8, (short)-1, this);
                break;
            }
            case 97:
            case 101: {
                // Codes 97 and 101 both give type 101 here. The (owner, frames) constructor builds
                // a real type 97.
                GameEngine.initObject((short)101, 2, 0, -1, 0, -1, 0, -1, this);
                GameLogic.markDirty(this);
                break;
            }
            case 98: {
                GameEngine.initObject((short)98, 2, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 99: {
                GameEngine.initObject((short)99, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 100: {
                // Slot 3 stays null until load reads a Picture into it, and draw returns early
                // while it is null.
                GameEngine.initObject((short)100, 4, 2, 2, 0, -1, 0, -1, this);
                GameLogic.markDirty(this);
                break;
            }
            case 102: {
                GameEngine.initObject((short)102, 5, 0, -1, 0, -1, 0, -1, this);
                // The type-103 child gets this in its slot 5, so the parent and child can reach
                // each other.
                this.slots[4] = new MediaObject(103);
                ((MediaObject)this.slots[4]).slots[5] = this;
                break;
            }
            case 103: {
                // Type 103 is the child that types 48, 102 and 121 create. Its slot 5 is left for
                // the creator to fill.
                GameEngine.initObject((short)103, 6, 4, 2, 0, -1, 0, -1, this);
                GameLogic.markDirty(this);
                GameLogic.setShortValue(1, (short)-1, this);
                break;
            }
            case 108: {
                GameEngine.initObject((short)108, 3, 0, -1, 0, -1, 0, -1, this);
                this.slots[2] = null;
                break;
            }
            case 110: {
                GameEngine.initObject((short)110, 1, 0, -1, 0, -1, 0, -1, this);
                // load for type 110 replaces this child with a fresh type 133, so the one built
                // here is only a placeholder until load.
                this.slots[0] = new MediaObject(133);
                break;
            }
            case 111: {
                GameEngine.initObject((short)111, 2, 0, -1, 2, 0, 0, -1, this);
                this.slots[1] = null;
                // This form always uses 32 for field 0 and leaves slot 1 null. The three-int
                // constructor takes both values from its arguments.
                GameEngine.setField(0, 32, this);
                break;
            }
            case 115: {
                GameEngine.initObject((short)115, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 116: {
                GameEngine.initObject((short)116, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 118: {
                // Type 118 sets no -1 properties, and its dispose detaches slots 34 and 33 before
                // releaseObject.
                GameEngine.initObject((short)118, 0x0023, 5, 0, 0x0018, 1, 0, -1, this);
                GameLogic.initGame(this);
                GameEngine.setProperty(14, 1146915, this);
                GameEngine.setProperty(19, 2, this);
                break;
            }
            case 119: {
                // Type 119 does only initObject and initGame, with no properties.
                GameEngine.initObject((short)119, 0x0021, 4, 0, 0x0018, 1, 0, -1, this);
                GameLogic.initGame(this);
                break;
            }
            case 120: {
                GameEngine.initObject((short)120, 1, 0, -1, 0, -1, 0, -1, this);
                // A MediaObject[22] of nulls in slot 0. Java already nulls new arrays, so the loop
                // does not change the values.
                this.slots[0] = new MediaObject[22];
                for (int i = 0; i < (int)((MediaObject[])this.slots[0]).length; i++)
                    ((MediaObject[])this.slots[0])[i] = null;
                break;
            }
            case 121: {
                GameEngine.initObject((short)121, 3, 0, -1, 5, 0, 0, -1, this);
                this.slots[2] = null;
                GameEngine.setField(0, 0, this);
                // The child's slot 5 points back here, and slot 2 then gets an int[13] of zeros.
                this.slots[1] = new MediaObject(103);
                ((MediaObject)this.slots[1]).slots[5] = this;
                this.slots[2] = new int[13];
                break;
            }
            case 122: {
                // Slots 33 and 34 start null. dispose for type 122 walks them as Cell arrays
                // bounded by fields 26 and 31 with no null check on the arrays, so they must be
                // filled when those fields are above 0.
                GameEngine.initObject((short)122, 0x0025, 5, 0, 0x0020, 1, 0, -1, this);
                GameLogic.initGame(this);
                this.slots[0x0021] = null;
                this.slots[0x0022] = null;
                GameEngine.setProperty(24, -1, this);
                GameEngine.setProperty(30, -1, this);
                GameEngine.setProperty(28, -1, this);
                GameEngine.setProperty(29, -1, this);
                GameEngine.setProperty(31, -1, this);
                GameEngine.setProperty(27, -1, this);
                GameEngine.setProperty(14, 1179684, this);
                GameEngine.setProperty(19, 2, this);
                break;
            }
            case 124: {
                GameEngine.initObject((short)124, 0x0028, 6, 0, 0x001E, 1, 0, -1, this);
                GameLogic.initGame(this);
                this.slots[0x0021] = null;
                GameEngine.setProperty(29, -1, this);
                GameEngine.setProperty(24, -1, this);
                GameEngine.setProperty(25, -1, this);
                GameEngine.setProperty(28, -1, this);
                GameEngine.setProperty(26, -1, this);
                // setShortSlot(5, -1) is set among the properties, before property 14.
                GameLogic.setShortSlot(5, (short)-1, this);
                GameEngine.setProperty(14, 819225, this);
                GameEngine.setProperty(19, 2, this);
                break;
            }
            case 125: {
                GameEngine.initObject((short)125, 1, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 127: {
                GameEngine.initObject((short)127, 0x0023, 10, 0, 0x0019, 1, 0, -1, this);
                GameLogic.initGame(this);
                GameEngine.setProperty(24, -1, this);
                // Short slots 7 and 8 become -1, 6 and 9 become 6, and 5 and 4 become 1.
                GameLogic.setShortSlot(7, (short)-1, this);
                GameLogic.setShortSlot(8, (short)-1, this);
                GameLogic.setShortSlot(6, (short)6, this);
                GameLogic.setShortSlot(9, (short)6, this);
                GameEngine.setProperty(14, 1048608, this);
                GameEngine.setProperty(19, 2, this);
                GameLogic.setShortSlot(5, (short)1, this);
                GameLogic.setShortSlot(4, (short)1, this);
                break;
            }
            case 129: {
                GameEngine.initObject((short)129, 2, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 133: {
                GameEngine.initObject((short)133, 3, 0, -1, 0, -1, 0, -1, this);
                // Slot 1 starts as an empty String that type 110's load replaces with a MIME type,
                // and slot 0 stays null until load reads the bytes.
                String text = new String();
                this.slots[1] = text;
                this.slots[0] = null;
                break;
            }
            case 134: {
                GameEngine.initObject((short)134, 4, 0, -1, 1, 0, 0, -1, this);
                // Status 1 is the only setup beyond initObject.
                this.status = 1;
                break;
            }
            case 135: {
                GameEngine.initObject((short)135, 0x0022, 4, 0, 0x001F, 1, 0, -1, this);
                GameLogic.initGame(this);
                GameEngine.setProperty(0x001B, -1, this);
                GameEngine.setProperty(25, -1, this);
                GameEngine.setProperty(0x001E, -1, this);
                GameEngine.setProperty(28, -1, this);
                GameEngine.setProperty(29, -1, this);
                GameEngine.setProperty(24, -1, this);
                GameEngine.setProperty(0x001A, -1, this);
                GameEngine.setProperty(14, 1015839, this);
                // Type 135 sets property 19 to 1, as type 20 does, where most game kinds use 2.
                GameEngine.setProperty(19, 1, this);
                break;
            }
            case 136: {
                GameEngine.initObject((short)136, 9, 0, -1, 2, 0, 0, -1, this);
                break;
            }
            case 138: {
                GameEngine.initObject((short)138, 3, 0, -1, 0, -1, 0, -1, this);
                // Status, height and extent all start at -1.
                this.status = -1;
                this.height = -1;
                this.extent = -1;
                break;
            }
            case 145: {
                GameEngine.initObject((short)145, 5, 4, 2, 0, -1, 0, -1, this);
                GameLogic.markDirty(this);
                GameLogic.setShortValue(1, (short)-1, this);
                break;
            }
            case 146: {
                GameEngine.initObject((short)146, 2, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 147: {
                // Short 4 is set to 1 and then to 0 by the last line, so it ends at 0. Ints 2 and
                // 3 are -1, and short 7 is 1 until load overwrites it.
                GameEngine.initObject((short)147, 10, 8, 2, 4, 5, 0, -1, this);
                GameLogic.markDirty(this);
                GameLogic.setShortValue(1, (short)-1, this);
                GameLogic.setShortValue(4, (short)1, this);
                GameLogic.setIntAt(2, -1, this);
                GameLogic.setIntAt(3, -1, this);
                GameLogic.setShortValue(7, (short)1, this);
                GameLogic.setShortValue(4, (short)0, this);
                break;
            }
            case 149: {
                GameEngine.initObject((short)149, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 151: {
                GameEngine.initObject((short)151, 3, 0, -1, 0, -1, 0, -1, this);
                this.slots[2] = null;
                // A byte[2] of zeros, and slot 2 is null.
                this.slots[0] = new byte[0x0002];
                for (int i = 0; i < 2; i++)
                    ((byte[])this.slots[0])[i] = 0;
                break;
            }
            case 152: {
                GameEngine.initObject((short)152, 10, 0, -1, 3, 0, 0, -1, this);
                // Field 2 is 1000 and field 0 is a fixed constant.
                GameEngine.setField(2, 1000, this);
                GameEngine.setField(0, 0x00200040, this);
                break;
            }
            case 155: {
                // Slots 1 to 5 are nulled. dispose for type 155 only calls
                // GameLogic.setActive(true).
                GameEngine.initObject((short)155, 6, 0, -1, 0, -1, 0, -1, this);
                this.slots[1] = null;
                this.slots[2] = null;
                this.slots[5] = null;
                this.slots[4] = null;
                this.slots[3] = null;
                break;
            }
            case 158: {
                GameEngine.initObject((short)158, 6, 4, 2, 0, -1, 0, -1, this);
                GameLogic.markDirty(this);
                GameLogic.setShortValue(1, (short)-1, this);
                break;
            }
            case 161: {
                // Slot 1 becomes an int[9] after field 0 is set to -1.
                GameEngine.initObject((short)161, 2, 0, -1, 1, 0, 0, -1, this);
                this.slots[1] = null;
                GameEngine.setField(0, -1, this);
                this.slots[1] = new int[9];
                // setCell runs for 8, 7, 6, 5, 4 and 2 in that order, and never for 0, 1 or 3.
                GameEngine.setCell(0x0008, this);
                GameEngine.setCell(7, this);
                GameEngine.setCell(6, this);
                GameEngine.setCell(5, this);
                GameEngine.setCell(4, this);
                GameEngine.setCell(2, this);
                break;
            }
            case 167: {
                GameEngine.initObject((short)167, 1, 0, -1, 0, -1, 0, -1, this);
                this.slots[0] = null;
                // Ten null ListNode entries. Type 123 builds forty of these, one per row.
                this.slots[0] = new ListNode[10];
                for (int i = 0; i < 10; i++)
                    ((ListNode[])this.slots[0])[i] = null;
                break;
            }
            case 172: {
                GameEngine.initObject((short)172, 6, 0, -1, 6, 0, 0, -1, this);
                // dispose for type 172 also resets status to 0.
                this.status = 0;
                break;
            }
            case 174: {
                GameEngine.initObject((short)174, 6, 0, -1, 1, 0, 0, -1, this);
                // A Vector with initial capacity 0 that grows by 32 entries each time it fills.
                this.slots[4] = new Vector(0,32);
                break;
            }
            case 175: {
                // Ten slots are nulled, short slots 3, 5 and 4 become -1, 8 and 4, and properties
                // 1 and 4 become -1 before the arrays are built.
                GameEngine.initObject((short)175, 12, 8, 0, 7, 1, 0, -1, this);
                this.slots[10] = null;
                this.slots[7] = null;
                this.slots[8] = null;
                this.slots[6] = null;
                this.slots[11] = null;
                this.slots[3] = null;
                this.slots[4] = null;
                this.slots[5] = null;
                this.slots[2] = null;
                this.slots[9] = null;
                GameLogic.setShortSlot(3, (short)-1, this);
                GameLogic.setShortSlot(5, (short)8, this);
                GameLogic.setShortSlot(4, (short)4, this);
                GameEngine.setProperty(1, -1, this);
                GameEngine.setProperty(4, -1, this);
                // Arrays: slot 2 boolean[32], slot 9 int[14], slot 5 byte[32], slot 10 int[8],
                // slot 3 boolean[14], slot 11 short[32].
                this.slots[2] = new boolean[32];
                this.slots[9] = new int[0x000E];
                this.slots[5] = new byte[32];
                this.slots[10] = new int[8];
                this.slots[3] = new boolean[0x000E];
                this.slots[11] = new short[32];
                // resetProgress runs last, once every array above is in place.
                GameLogic.resetProgress(this);
                break;
            }
            case 177: {
                GameEngine.initObject((short)177, 1, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 179: {
                GameEngine.initObject((short)179, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 182: {
                GameEngine.initObject((short)182, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 183: {
                GameEngine.initObject((short)183, 0x0025, 5, 0, 0x0020, 1, 0, -1, this);
                // dispose for type 183 walks slot 33 and indexes slots 35 and 36 as short[][] for
                // ten entries when slot 33 is set, so those three must be filled together.
                GameLogic.initGame(this);
                this.slots[0x0021] = null;
                this.slots[0x0023] = null;
                this.slots[0x0024] = null;
                GameEngine.setProperty(30, -1, this);
                GameEngine.setProperty(24, -1, this);
                GameEngine.setProperty(28, -1, this);
                GameEngine.setProperty(29, -1, this);
                GameEngine.setProperty(14, 1081377, this);
                GameEngine.setProperty(19, 2, this);
                break;
            }
            case 185: {
                GameEngine.initObject((short)185, 6, 0, -1, 0, -1, 0, -1, this);
                this.slots[5] = null;
                this.slots[4] = null;
                this.slots[1] = null;
                break;
            }
            case 186: {
                GameEngine.initObject((short)186, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            default: {
                // Unlisted codes give an empty type 187.
                GameEngine.initObject((short)187, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
        }
    }

    /**
     * Releases what the object holds, chosen by the type field. Many branches dispose child
     * objects in named slots and null them first, so a child's teardown runs before this object's
     * final call to releaseObject, releaseResources, releaseCache, releaseNode or release. Others
     * only detach children with setParent(null, ...) and leave them alive.
     */
    public void dispose() {
        switch(this.type) {
            case 8:
            case 75:
            case 119: {
                // Game kinds 8, 75 and 119 hold nothing that needs its own cleanup here.
                GameEngine.releaseObject(this);
                return;
            }
            case 16: {
                // current is the root for the whole branch. Root slots 10 and 12 are used below,
                // so both must be set.
                MediaObject current = GameEngine.getRoot();
                GameEngine.resetCurrent(current);
                // Root slot 10 must be a short[] of at least 26 entries.
                for (short index = 0; index < 26; index++) {
                    // Each entry equal to its own index is reset to 0. For example, {0, 5, 2}
                    // leaves index 0 at 0 and index 1 at 5, and turns index 2 into 0.
                    if (((short[])current.slots[10])[index] == index) {
                        ((short[])current.slots[10])[index] = 0;
                    }
                }
                // The shared layout under root slot 12 is reset before its holder's slot 0 is
                // released and nulled.
                GameLogic.resetLayout((MediaObject)((MediaObject)current.slots[12]).slots[15]);
                MediaObject holder = (MediaObject)((MediaObject)((MediaObject)current.slots[12]).slots[15]).slots[1];
                if (holder.slots[0] != null) {
                    GameEngine.release((MediaObject)holder.slots[0]);
                    holder.slots[0] = null;
                }
                // Children in slots 22, 18, 19, 20, 21 and 17 are disposed in that order, and each
                // is nulled after its own dispose returns.
                if (this.slots[22] != null) {
                    ((MediaObject)this.slots[22]).dispose();
                    this.slots[22] = null;
                }
                if (this.slots[18] != null) {
                    ((MediaObject)this.slots[18]).dispose();
                    this.slots[18] = null;
                }
                if (this.slots[19] != null) {
                    ((MediaObject)this.slots[19]).dispose();
                    this.slots[19] = null;
                }
                if (this.slots[20] != null) {
                    ((MediaObject)this.slots[20]).dispose();
                    this.slots[20] = null;
                }
                if (this.slots[21] != null) {
                    ((MediaObject)this.slots[21]).dispose();
                    this.slots[21] = null;
                }
                if (this.slots[17] != null) {
                    ((MediaObject)this.slots[17]).dispose();
                    this.slots[17] = null;
                }
                // Slot 15 is disposed only when GameEngine.isHeld says so, but it is nulled in
                // either case.
                if (this.slots[15] != null && GameEngine.isHeld((MediaObject)this.slots[15])) {
                    ((MediaObject)this.slots[15]).dispose();
                }
                this.slots[15] = null;
                // GameLogic.release runs between slot 15 and slots 27 and 12, so those two are
                // disposed after it.
                GameLogic.release(this);
                if (this.slots[27] != null) {
                    ((MediaObject)this.slots[27]).dispose();
                    this.slots[27] = null;
                }
                if (this.slots[12] != null) {
                    ((MediaObject)this.slots[12]).dispose();
                    this.slots[12] = null;
                }
                // Slots 30 and 29 are detached with setParent(null, ...) rather than disposed, and
                // then nulled.
                if (this.slots[30] != null) {
                    GameLogic.setParent(null, (MediaObject)this.slots[30]);
                    this.slots[30] = null;
                }
                if (this.slots[29] != null) {
                    GameLogic.setParent(null, (MediaObject)this.slots[29]);
                    this.slots[29] = null;
                }
                GameLogic.clearReferences(this);
                if (this.slots[10] != null) {
                    // Slot 10 holds the shared object taken from root slot 12's slot 0 in the
                    // constructor, so clearRange here acts on that shared object.
                    GameLogic.clearRange((byte)2, 4, (MediaObject)this.slots[10]);
                }
                // Deactivates the object in root slot 12's slot 18 before this object's own
                // release, which is the last call.
                GameLogic.setActive(false, (MediaObject)((MediaObject)current.slots[12]).slots[18]);
                GameEngine.release(this);
                return;
            }
            case 20: {
                ((MediaObject)this.slots[33]).dispose();
                // The cache is flushed only when slot 4 is set and slot 3 has a neighbour for code
                // 7, and the listener on slot 4 is removed in both of those cases.
                if (this.slots[4] != null) {
                    if (GameLogic.hasNeighbor((byte)7, (MediaObject)this.slots[3])) {
                        GameEngine.flushCache(this);
                    }
                    GameEngine.removeListener((byte)7, (MediaObject)this.slots[4]);
                }
                GameEngine.releaseObject(this);
                return;
            }
            case 21:
            case 24:
            case 79: {
                // Children in slots 13, 14 and 12 are disposed in that order before
                // releaseResources.
                if (this.slots[13] != null) {
                    ((MediaObject)this.slots[13]).dispose();
                    this.slots[13] = null;
                }
                if (this.slots[14] != null) {
                    ((MediaObject)this.slots[14]).dispose();
                    this.slots[14] = null;
                }
                if (this.slots[12] != null) {
                    ((MediaObject)this.slots[12]).dispose();
                    this.slots[12] = null;
                }
                // releaseResources runs last, after all three child slots are null.
                GameLogic.releaseResources(this);
                return;
            }
            case 23: {
                // Type 23 only releases its resources.
                GameLogic.releaseResources(this);
                return;
            }
            case 26: {
                // Slots 4, 34 and 3 are each handled only when set or occupied. Slot 33 is then
                // disposed without a null check, so the type-65 child must still be there.
                if (this.slots[4] != null) {
                    GameEngine.removeListener((byte)7, (MediaObject)this.slots[4]);
                }
                if (this.slots[34] != null) {
                    GameLogic.setParent(null, (MediaObject)this.slots[34]);
                    this.slots[34] = null;
                }
                // Slot 16 is cleared only if isSlotOccupied reports it occupied.
                if (GameLogic.isSlotOccupied((byte)16, (MediaObject)this.slots[3])) {
                    GameLogic.clearSlot((byte)16, (MediaObject)this.slots[3]);
                }
                ((MediaObject)this.slots[33]).dispose();
                GameEngine.releaseObject(this);
                return;
            }
            case 27: {
                if (this.type != 124) {
                    GameLogic.releaseBuffers(this);
                } else {
                    GameEngine.releaseHold(this);
                }
                GameEngine.releaseObject(this);
                return;
            }
            case 37: {
                // The cache is flushed only when slot 3 is both occupied and has a neighbour for
                // code 7.
                if (GameLogic.isSlotOccupied((byte)7, (MediaObject)this.slots[3])
                        && GameLogic.hasNeighbor((byte)7, (MediaObject)this.slots[3])) {
                    GameEngine.flushCache(this);
                }
                if (this.slots[4] != null) {
                    GameEngine.removeListener((byte)7, (MediaObject)this.slots[4]);
                }
                // Listeners for codes 17 and 18 are removed from slot 4 after code 7.
                if (this.slots[4] != null) {
                    GameEngine.removeListener((byte)17, (MediaObject)this.slots[4]);
                    GameEngine.removeListener((byte)18, (MediaObject)this.slots[4]);
                }
                // Entries are detached for indexes below field 27, so the Cell array in slot 34
                // must be at least that long.
                if (this.slots[34] != null) {
                    for (int i = 0; i < GameEngine.getField(27, this); i++) {
                        if (((Cell[])this.slots[34])[i] != null) {
                            GameLogic.setParent(null, ((Cell[])this.slots[34])[i]);
                            ((Cell[])this.slots[34])[i] = null;
                        }
                    }
                    this.slots[34] = null;
                }
                // The slot 33 loop runs a fixed ten entries, so a set slot 33 must hold at least
                // ten Cells.
                if (this.slots[33] != null) {
                    for (int i = 0; i < 10; i++) {
                        if (((Cell[])this.slots[33])[i] != null) {
                            GameLogic.setParent(null, ((Cell[])this.slots[33])[i]);
                            ((Cell[])this.slots[33])[i] = null;
                        }
                    }
                }
                // Slot 33 is nulled whether or not it was set.
                this.slots[33] = null;
                GameEngine.releaseObject(this);
                return;
            }
            case 39: {
                // One loop bounded by field 28 detaches entries from both slots 33 and 34, so both
                // arrays must be at least that long.
                for (int i = 0; i < GameEngine.getField(28, this); i++) {
                    if (((Cell[])this.slots[33])[i] != null) {
                        GameLogic.setParent(null, ((Cell[])this.slots[33])[i]);
                        ((Cell[])this.slots[33])[i] = null;
                    }
                    if (((Cell[])this.slots[34])[i] != null) {
                        GameLogic.setParent(null, ((Cell[])this.slots[34])[i]);
                        ((Cell[])this.slots[34])[i] = null;
                    }
                }
                // Three listeners, for codes 9, 14 and 13, are removed from slot 4, and only when
                // it is set.
                if (this.slots[4] != null) {
                    GameEngine.removeListener((byte)9, (MediaObject)this.slots[4]);
                    GameEngine.removeListener((byte)14, (MediaObject)this.slots[4]);
                    GameEngine.removeListener((byte)13, (MediaObject)this.slots[4]);
                }
                this.slots[35] = null;
                this.slots[36] = null;
                GameEngine.releaseObject(this);
                return;
            }
            case 47:
            case 55:
            case 176: {
                // Slot 12 is detached and nulled, while slot 9 is released but not nulled.
                if (this.slots[12] != null) {
                    GameLogic.setParent(null, (MediaObject)this.slots[12]);
                    this.slots[12] = null;
                }
                // releaseNode runs after slot 9 is released.
                if (this.slots[9] != null) {
                    GameEngine.release((MediaObject)this.slots[9]);
                }
                GameEngine.releaseNode(this);
                return;
            }
            case 50: {
                // Children in slots 12 and 13 are disposed before slot 9 is examined.
                if (this.slots[12] != null) {
                    ((MediaObject)this.slots[12]).dispose();
                    this.slots[12] = null;
                }
                if (this.slots[13] != null) {
                    ((MediaObject)this.slots[13]).dispose();
                    this.slots[13] = null;
                }
                // Slot 9 is passed on for code 2 without a null check of its own.
                MediaObject obj_r1 = (MediaObject)this.slots[9];
                if (GameLogic.isSlotOccupied((byte)2, obj_r1)) {
                    if (GameLogic.hasNeighbor((byte)2, obj_r1)) {
                        GameLogic.updateSlot((byte)2, obj_r1);
                    }
                    // The list sits in entry 2 of slot 9's slot 0 array, under that entry's slot
                    // 1. Its own slot 1 must be a Vector.
                    MediaObject list = (MediaObject)((MediaObject[])obj_r1.slots[0])[2].slots[1];
                    // Each node is detached by index, and size() is read again on every pass.
                    for (int i = 0; i < ((Vector)list.slots[1]).size(); i++) {
                        GameLogic.setParent(null, GameLogic.nodeAt(i, list));
                    }
                }
                // Slot 11 is nulled before releaseCache, as in the types 59, 60, 104, 171 and 173
                // branches.
                this.slots[11] = null;
                GameLogic.releaseCache(this);
                return;
            }
            case 59: {
                // Type 59 only drops slot 11 and releases its cache.
                this.slots[11] = null;
                GameLogic.releaseCache(this);
                return;
            }
            case 60: {
                // Slot 7 is removed from the list in root slot 8 only when it is set.
                if (this.slots[7] != null) {
                    GameLogic.removeFromList((MediaObject)this.slots[7], (MediaObject)GameEngine.getRoot().slots[8]);
                }
                this.slots[11] = null;
                GameLogic.releaseCache(this);
                return;
            }
            case 65: {
                // Slot 4 is detached without being nulled.
                if (this.slots[4] != null) {
                    GameLogic.setParent(null, (MediaObject)this.slots[4]);
                }
                // Slots 11 and 12 are both cleared on slot 1 when slot 11 is occupied.
                if (GameLogic.isSlotOccupied((byte)11, (MediaObject)this.slots[1])) {
                    GameLogic.clearSlot((byte)11, (MediaObject)this.slots[1]);
                    GameLogic.clearSlot((byte)12, (MediaObject)this.slots[1]);
                }
                return;
            }
            case 67: {
                // Type 67 calls GameEngine.release on itself and nothing else.
                GameEngine.release(this);
                return;
            }
            case 69: {
                // When slot 4 is set, this object itself is detached from its parent, before its
                // children in slots 1 and 2 are disposed and slot 0 is released.
                if (this.slots[4] != null) {
                    GameLogic.setParent(null, this);
                }
                if (this.slots[1] != null) {
                    ((MediaObject)this.slots[1]).dispose();
                    this.slots[1] = null;
                }
                if (this.slots[2] != null) {
                    ((MediaObject)this.slots[2]).dispose();
                    this.slots[2] = null;
                }
                if (this.slots[0] != null) {
                    GameEngine.release((MediaObject)this.slots[0]);
                    this.slots[0] = null;
                }
                return;
            }
            case 73: {
                // Span type 17 means the extra objects in slots 14, 12, 11 and 13 must be present.
                if (GameLogic.getSpanType(this) == 17) {
                    GameLogic.setParent(null, (MediaObject)this.slots[14]);
                    this.slots[14] = null;
                    ((MediaObject)this.slots[12]).dispose();
                    this.slots[12] = null;
                    // Slots 11 and 13 are re-parented under slot 8 and rotated, and slot 13 is
                    // then nulled while slot 11 keeps its reference.
                    GameLogic.setParent((MediaObject)this.slots[8], (MediaObject)this.slots[11]);
                    GameLogic.rotateNode((MediaObject)this.slots[11]);
                    GameLogic.setParent((MediaObject)this.slots[8], (MediaObject)this.slots[13]);
                    GameLogic.rotateNode((MediaObject)this.slots[13]);
                    this.slots[13] = null;
                }
                // The group in root slot 12's slot 22 is released before bit 0 of its int 0 is
                // tested.
                GameLogic.releaseGroup((MediaObject)((MediaObject)(GameEngine.getRoot().slots[12])).slots[22]);
                MediaObject obj_r1 = (MediaObject)((MediaObject)(GameEngine.getRoot().slots[12])).slots[22];
                // Only bit 0 matters. For example, int 0 of 5 (binary 101) runs the cleanup and is
                // rewritten as 4, and 4 skips it.
                if ((GameLogic.getIntAt(0, obj_r1) & 0x00000001) != 0) {
                    MediaObject current = GameEngine.getRoot();
                    MediaObject target = (MediaObject)((MediaObject)current.slots[12]).slots[8];
                    GameLogic.clearRange((byte)0, 1, (MediaObject)((MediaObject)current.slots[12]).slots[0]);
                    ((MediaObject)((MediaObject)current.slots[12]).slots[18]).dispose();
                    // Four fixed cache keys are dropped from root slot 12's slot 8.
                    GameEngine.dropCached(-2144403367, target);
                    GameEngine.dropCached(2883672, target);
                    GameEngine.dropCached(2719827, target);
                    GameEngine.dropCached(1900602, target);
                    // Clearing bit 0 means a second type-73 dispose skips this block until
                    // something sets the bit again.
                    GameEngine.setField(0, GameLogic.getIntAt(0, obj_r1)
                            & ~0x00000001, obj_r1);
                }
                GameLogic.releaseResources(this);
                return;
            }
            case 78: {
                this.slots[34] = null;
                this.slots[35] = null;
                GameEngine.releaseObject(this);
                return;
            }
            case 82:
            case 143: {
                // Span type 25 means slots 13, 14, 8, 4, 6 and 5 must be present.
                if (GameLogic.getSpanType(this) == 25) {
                    GameLogic.setParent(null, (MediaObject)this.slots[13]);
                    this.slots[13] = null;
                    GameLogic.setParent((MediaObject)this.slots[8], (MediaObject)this.slots[14]);
                    GameLogic.rotateNode((MediaObject)this.slots[14]);
                    // Object 20 from slot 4 gets two setFont calls, first with node 0 of slot 6's
                    // list and then with node 0 of slot 5's list.
                    MediaObject obj_r1 = (MediaObject)GameLogic.getObject(20, (MediaObject)this.slots[4]);
                    GameEngine.setFont(obj_r1, GameLogic.nodeAt(0, (MediaObject)((MediaObject)this.slots[6]).slots[0]));
                    GameEngine.setFont(obj_r1, GameLogic.nodeAt(0, (MediaObject)((MediaObject)this.slots[5]).slots[0]));
                }
                if (this.slots[12] != null) {
                    ((MediaObject)this.slots[12]).dispose();
                    this.slots[12] = null;
                }
                GameLogic.releaseResources(this);
                return;
            }
            case 84: {
                // Only the first field-5 entries are nulled, so the array must be at least that
                // long. Field 5 is then reset to 0.
                if (this.slots[12] != null) {
                    for (int i = 0; i < GameLogic.getIntAt(5, this); i++) {
                        ((MediaObject[])this.slots[12])[i] = null;
                    }
                }
                this.slots[12] = null;
                GameEngine.setField(5, 0, this);
                GameLogic.releaseResources(this);
                return;
            }
            case 88: {
                // Slot 18 is disposed first, then the shared target under root slot 12's slot 16
                // is cleaned, then slot 14 is disposed.
                if (this.slots[18] != null) {
                    ((MediaObject)this.slots[18]).dispose();
                    this.slots[18] = null;
                }
                // Types 142 and 169 make the same cleanupTarget call.
                GameLogic.cleanupTarget((MediaObject)((MediaObject)GameEngine.getRoot().slots[12]).slots[16]);
                if (this.slots[14] != null) {
                    ((MediaObject)this.slots[14]).dispose();
                    this.slots[14] = null;
                }
                GameEngine.setField(5, -1, this);
                GameLogic.releaseResources(this);
                return;
            }
            case 97: {
                // Detaches itself and drops the colour in slot 4 that draw uses to fill the
                // centre.
                GameLogic.setParent(null, this);
                this.slots[4] = null;
                return;
            }
            case 104: {
                // Same steps as types 82 and 143 but with span type 23 and object 19 from slot 4.
                if (GameLogic.getSpanType(this) == 23) {
                    GameLogic.setParent(null, (MediaObject)this.slots[13]);
                    this.slots[13] = null;
                    GameLogic.setParent((MediaObject)this.slots[8], (MediaObject)this.slots[14]);
                    GameLogic.rotateNode((MediaObject)this.slots[14]);
                    MediaObject obj_r1 = (MediaObject)GameLogic.getObject(19, (MediaObject)this.slots[4]);
                    GameEngine.setFont(obj_r1, GameLogic.nodeAt(0, (MediaObject)((MediaObject)this.slots[6]).slots[0]));
                    GameEngine.setFont(obj_r1, GameLogic.nodeAt(0, (MediaObject)((MediaObject)this.slots[5]).slots[0]));
                }
                if (this.slots[12] != null) {
                    ((MediaObject)this.slots[12]).dispose();
                    this.slots[12] = null;
                }
                this.slots[11] = null;
                GameLogic.releaseCache(this);
                return;
            }
            case 106: {
                // Like types 47, 55 and 176, but slot 10 is also disposed and nulled before slot 9
                // is released.
                if (this.slots[12] != null) {
                    GameLogic.setParent(null, (MediaObject)this.slots[12]);
                    this.slots[12] = null;
                }
                if (this.slots[10] != null) {
                    ((MediaObject)this.slots[10]).dispose();
                    this.slots[10] = null;
                }
                if (this.slots[9] != null) {
                    GameEngine.release((MediaObject)this.slots[9]);
                }
                GameEngine.releaseNode(this);
                return;
            }
            case 107: {
                // Type 107 holds nothing released here apart from the node itself.
                GameEngine.releaseNode(this);
                return;
            }
            case 108: {
                // Slot 0 is released and nulled only when set.
                if (this.slots[0] != null) {
                    GameEngine.release((MediaObject)this.slots[0]);
                    this.slots[0] = null;
                }
                return;
            }
            case 117: {
                // Type 117 only releases its cache.
                GameLogic.releaseCache(this);
                return;
            }
            case 118: {
                // Slots 34 and 33 are detached and nulled when set.
                if (this.slots[34] != null) {
                    GameLogic.setParent(null, (MediaObject)this.slots[34]);
                    this.slots[34] = null;
                }
                if (this.slots[33] != null) {
                    GameLogic.setParent(null, (MediaObject)this.slots[33]);
                    this.slots[33] = null;
                }
                GameEngine.releaseObject(this);
                return;
            }
            case 122: {
                // Short slot 4 is set to 1 before the loops when slot 3 has a neighbour for code
                // 8.
                if (GameLogic.hasNeighbor((byte)8, (MediaObject)this.slots[3])) {
                    GameLogic.setShortSlot(4, (short)1, this);
                }
                // Entries below field 26 in slot 33 are detached, and entries below field 31 in
                // slot 34 by the next loop.
                for (int i = 0; i < GameEngine.getField(26, this); i++) {
                    if (((Cell[])this.slots[33])[i] != null) {
                        GameLogic.setParent(null, ((Cell[])this.slots[33])[i]);
                        ((Cell[])this.slots[33])[i] = null;
                    }
                }
                for (int i = 0; i < GameEngine.getField(31, this); i++) {
                    if (((Cell[])this.slots[34])[i] != null) {
                        GameLogic.setParent(null, ((Cell[])this.slots[34])[i]);
                        ((Cell[])this.slots[34])[i] = null;
                    }
                }
                if (this.slots[4] != null) {
                    GameEngine.removeListener((byte)8, (MediaObject)this.slots[4]);
                    GameEngine.removeListener((byte)9, (MediaObject)this.slots[4]);
                }
                this.slots[35] = null;
                this.slots[36] = null;
                GameEngine.releaseObject(this);
                return;
            }
            case 123: {
                // Clears the two type-32 holders built in slots 3 and 4, and then walks the list
                // in slot 1.
                GameEngine.clearList((MediaObject)this.slots[3]);
                GameEngine.clearList((MediaObject)this.slots[4]);
                // Follows next links from firstNode until null and disposes each non-null value.
                // Slots are not nulled.
                for (ListNode node = GameEngine.firstNode((ListHead)this.slots[1]); node != null; node = node.next) {
                    if (node.value != null) {
                        node.value.dispose();
                    }
                }
                return;
            }
            case 124: {
                if (this.type != 124) {
                    GameLogic.releaseBuffers(this);
                } else {
                    GameEngine.releaseHold(this);
                }
                this.slots[33] = null;
                GameEngine.releaseObject(this);
                return;
            }
            case 127: {
                // Slots 33 and 34 are detached and nulled only when set.
                if (this.slots[33] != null) {
                    GameLogic.setParent(null,
                            (MediaObject)this.slots[33]);
                    this.slots[33] = null;
                }
                if (this.slots[34] != null) {
                    GameLogic.setParent(null,
                            (MediaObject)this.slots[34]);
                    this.slots[34] = null;
                }
                GameEngine.releaseObject(this);
                return;
            }
            case 129: {
                // This object is detached from its parent only when slot 1 is held, while slot 1
                // itself is released and nulled whenever it is set.
                if (this.slots[1] != null) {
                    if (GameEngine.isHeld((MediaObject)this.slots[1])) {
                        GameLogic.setParent(null, this);
                    }
                    GameEngine.release((MediaObject)this.slots[1]);
                    this.slots[1] = null;
                }
                return;
            }
            case 134: {
                // Like type 69, the object detaches itself when slot 3 is set, then releases slot
                // 1.
                if (this.slots[3] != null) {
                    GameLogic.setParent(null, this);
                }
                if (this.slots[1] != null) {
                    GameEngine.release((MediaObject)this.slots[1]);
                    this.slots[1] = null;
                }
                return;
            }
            case 135: {
                // Slot 33 is detached, and the listener for code 21 is removed from slot 4 when
                // slot 4 is set.
                if (this.slots[33] != null) {
                    GameLogic.setParent(null, (MediaObject)this.slots[33]);
                    this.slots[33] = null;
                }
                if (this.slots[4] != null) {
                    GameEngine.removeListener((byte)21, (MediaObject)this.slots[4]);
                }
                GameEngine.releaseObject(this);
                return;
            }
            case 138: {
                // Slot 0 is detached without nulling, and slot 2 is removed from the list in root
                // slot 8.
                if (this.slots[0] != null) {
                    GameLogic.setParent(null, (MediaObject)this.slots[0]);
                }
                if (this.slots[2] != null) {
                    MediaObject obj = (MediaObject)GameEngine.getRoot().slots[8];
                    GameLogic.removeFromList((MediaObject)this.slots[2], obj);
                }
                return;
            }
            case 142:
            case 169: {
                // Shares the cleanupTarget call on root slot 12's slot 16 with type 88.
                GameLogic.cleanupTarget((MediaObject)((MediaObject)GameEngine.getRoot().slots[12]).slots[16]);
                GameLogic.releaseResources(this);
                return;
            }
            case 150: {
                // Children in slots 12 and 13 are disposed, then slot 15, the Buffer[8] from the
                // constructor, is dropped.
                if (this.slots[12] != null) {
                    ((MediaObject)this.slots[12]).dispose();
                    this.slots[12] = null;
                }
                if (this.slots[13] != null) {
                    ((MediaObject)this.slots[13]).dispose();
                    this.slots[13] = null;
                }
                this.slots[15] = null;
                GameLogic.releaseResources(this);
                return;
            }
            case 155: {
                // Type 155 passes true to setActive, where type 16 passes false for its shared
                // object.
                GameLogic.setActive(true, this);
                return;
            }
            case 162:
            case 178: {
                // Slot 11 is detached and nulled, and slot 9 is released but not nulled.
                if (this.slots[11] != null) {
                    GameLogic.setParent(null, (MediaObject)this.slots[11]);
                    this.slots[11] = null;
                }
                if (this.slots[9] != null) {
                    GameEngine.release((MediaObject)this.slots[9]);
                }
                GameEngine.releaseNode(this);
                return;
            }
            case 163: {
                GameEngine.release(this);
                return;
            }
            case 171: {
                // Slots 14 and 15 are disposed, while slots 16, 13 and 12 are only nulled without
                // a dispose call.
                if (this.slots[14] != null) {
                    ((MediaObject)this.slots[14]).dispose();
                    this.slots[14] = null;
                }
                if (this.slots[15] != null) {
                    ((MediaObject)this.slots[15]).dispose();
                    this.slots[15] = null;
                }
                if (this.slots[16] != null) {
                    this.slots[16] = null;
                }
                if (this.slots[13] != null) {
                    this.slots[13] = null;
                }
                if (this.slots[12] != null) {
                    this.slots[12] = null;
                }
                this.slots[11] = null;
                GameLogic.releaseCache(this);
                return;
            }
            case 172: {
                // When queued, the object is removed from the Vector in loader slot 4, where
                // removeElement drops the first match, and status is reset. Slot 4 is then left as
                // it was.
                if (GameEngine.isQueued(this)) {
                    ((Vector)GameEngine.loader.slots[4]).removeElement(this);
                    this.status = 0;
                    return;
                }
                // When not queued, slot 4 is dropped and status is reset.
                this.slots[4] = null;
                this.status = 0;
                return;
            }
            case 173: {
                // Children in slots 12 and 13 are disposed before slot 11 is dropped.
                if (this.slots[12] != null) {
                    ((MediaObject)this.slots[12]).dispose();
                    this.slots[12] = null;
                }
                if (this.slots[13] != null) {
                    ((MediaObject)this.slots[13]).dispose();
                    this.slots[13] = null;
                }
                this.slots[11] = null;
                GameLogic.releaseCache(this);
                return;
            }
            case 180: {
                // Unlike types 47, 55 and 176, slot 9 is disposed here, and slot 10 is the one
                // released.
                if (this.slots[12] != null) {
                    GameLogic.setParent(null, (MediaObject)this.slots[12]);
                    this.slots[12] = null;
                }
                if (this.slots[9] != null) {
                    ((MediaObject)this.slots[9]).dispose();
                    this.slots[9] = null;
                }
                // Slot 10 is released but not nulled before releaseNode.
                if (this.slots[10] != null) {
                    GameEngine.release((MediaObject)this.slots[10]);
                }
                GameEngine.releaseNode(this);
                return;
            }
            case 183: {
                // Slot 33 is walked for a fixed ten entries, and slots 35 and 36 are indexed as
                // short[][] at the same positions.
                if (this.slots[33] != null) {
                    for (int i = 0; i < 10; i++) {
                        if (((Cell[])this.slots[33])[i] != null) {
                            GameLogic.setParent(null, ((Cell[])this.slots[33])[i]);
                            ((Cell[])this.slots[33])[i] = null;
                        }
                        ((short[][])this.slots[35])[i] = null;
                        ((short[][])this.slots[36])[i] = null;
                    }
                }
                this.slots[33] = null;
                this.slots[35] = null;
                this.slots[36] = null;
                // Only the listener for code 9 is removed. Slot 34 is dropped afterwards.
                if (this.slots[4] != null) {
                    GameEngine.removeListener((byte)9, (MediaObject)this.slots[4]);
                }
                this.slots[34] = null;
                GameEngine.releaseObject(this);
                return;
            }
            case 185: {
                // The handle is released before slot 2.
                GameEngine.releaseHandle(this);
                if (this.slots[2] != null) {
                    GameEngine.release((MediaObject)this.slots[2]);
                    this.slots[2] = null;
                }
                return;
            }
            default: {
                // Buffers are released first, slot 8 is detached, slot 7 is dropped, slots 3 and 4
                // are disposed, and slot 1 is released.
                GameEngine.releaseBuffersAll(this);
                if (this.slots[8] != null) {
                    GameLogic.setParent(null, (MediaObject)this.slots[8]);
                }
                // Slot 7 is nulled without any release call.
                this.slots[7] = null;
                if (this.slots[3] != null) {
                    ((MediaObject)this.slots[3]).dispose();
                    this.slots[3] = null;
                }
                if (this.slots[4] != null) {
                    ((MediaObject)this.slots[4]).dispose();
                    this.slots[4] = null;
                }
                if (this.slots[1] != null) {
                    GameEngine.release((MediaObject)this.slots[1]);
                    this.slots[1] = null;
                }
                return;
            }
        }
    }

    /**
     * Mode picks the type: 28 is a byte buffer of size, 165 is a table whose counts come from size
     * and 50, and any other mode is a type-68 list with room for size entries.
     */
    public MediaObject(int size, int mode) {
        switch(mode) {
            case 28: {
                GameEngine.initObject((short)28, 2, 0, -1, 2, 0, 0, -1, this);
                this.slots[1] = null;
                // Field 0 records the length before the byte[size] is made, and a negative size
                // throws NegativeArraySizeException.
                GameEngine.setField(0, size, this);
                this.slots[1] = new byte[size];
                break;
            }
            case 165: {
                // Six slots are nulled, so any slot left unfilled below stays null.
                GameEngine.initObject((short)165, 8, 0, -1, 5, 0, 0, -1, this);
                this.slots[6] = null;
                this.slots[3] = null;
                this.slots[1] = null;
                this.slots[7] = null;
                this.slots[4] = null;
                this.slots[5] = null;
                GameEngine.setField(0, size, this);
                // Field 3 is set to 50 before it is read back below to size slot 1.
                GameEngine.setField(3, 50, this);
                this.slots[3] = new MediaObject[10];
                for (int i = 0; i < 10; i++)
                    ((MediaObject[])this.slots[3])[i] = null;
                // Slot 6 gets 22 ints, all -1.
                this.slots[6] = new int[22];
                for (int i = 0; i < 22; i++)
                    ((int[])this.slots[6])[i] = -1;
                // Slot 1 is sized by getIntAt(3), read after field 3 is set to 50, and each entry
                // gets a fresh type-14 object.
                this.slots[1] = new MediaObject[GameLogic.getIntAt(3, this)];
                for (int i = 0; i < GameLogic.getIntAt(3, this); i++)
                    ((MediaObject[])this.slots[1])[i] = new MediaObject(14);
                // Slot 4 is sized by getIntAt(0), read after field 0 is set to size, and slot 5
                // holds four MediaObject entries. Both start null.
                this.slots[4] = new MediaObject[GameLogic.getIntAt(0, this)];
                this.slots[5] = new MediaObject[4];
                break;
            }
            default: {
                // Same setup as type 68 in the type-only constructor.
                GameEngine.initObject((short)68, 3, 0, -1, 3, 0, 0, -1, this);
                GameLogic.initList(this);
                this.slots[2] = null;
                // Two shorts per entry. For example, size 5 gives a short[10] and a Vector set to
                // 5 null entries. Slot 1 must already be a Vector after GameLogic.initList.
                this.slots[2] = new short[size * 2];
                ((Vector)(this.slots[1])).setSize(size);
                break;
            }
        }
    }

    public MediaObject(int[] values, int mode) {
        // Mode 77 gives type 77 with ten slots, and anything else gives type 12 with nine. Both
        // then call GameEngine.loadInts with the values.
        if (mode != 77) {
            GameEngine.initObject((short)12, 9, 3, 0, 3, 1, 0, -1, this);
            GameEngine.loadInts(values, this);
            return;
        }
        GameEngine.initObject((short)77, 10, 3, 0, 3, 1, 0, -1, this);
        GameEngine.loadInts(values, this);
    }

    public MediaObject(int first, int second, int third, int fourth, int fifth, int mode) {
        // Mode 143 gives type 143, and any other mode type 82. All five values go to
        // GameLogic.applyFourValues in both cases.
        if (mode != 143) {
            GameEngine.initObject((short)82, 15, 0, -1, 8, 0, 0, -1, this);
            GameLogic.applyFourValues(first, second, third, fourth, fifth, this);
            return;
        }
        GameEngine.initObject((short)143, 15, 0, -1, 8, 0, 0, -1, this);
        GameLogic.applyFourValues(first, second, third, fourth, fifth, this);
    }

    public MediaObject(int first, int second, int value, int kind) {
        // The kind argument only selects the type: 50 gives type 50, and anything else type 67,
        // with field 3 set to 1.
        switch(kind) {
            case 50: {
                GameEngine.initObject((short)50, 14, 0, -1, 5, 0, 0, -1, this);
                GameEngine.setSized(first, second, this);
                GameEngine.setField(4, value, this);
                break;
            }
            default: {
                GameEngine.initObject((short)67, 9, 0, -1, 6, 0, 0, -1, this);
                GameEngine.setSized(first, second, this);
                GameEngine.setField(4, value, this);
                GameEngine.setField(3, 1, this);
                break;
            }
        }
    }

    /**
     * Mode 132 wraps a copy of the data for loadBuffer, and any other mode gives a type-7 reader
     * over a composed buffer.
     */
    public MediaObject(Buffer rsrcData, int mode) {
        switch(mode) {
            case 132: {
                // Slot 2 is nulled and slot 1 gets a new Buffer built from the data before
                // GameEngine.loadBuffer runs.
                GameEngine.initObject((short)132, 3, 0, -1, 0, -1, 0, -1, this);
                this.slots[2] = null;
                Buffer buffer = new Buffer(rsrcData);
                this.slots[1] = buffer;
                GameEngine.loadBuffer(this);
                break;
            }
            default: {
                // Slot 1 gets four zero bytes, and slot 2 gets an empty Buffer that the next steps
                // fill.
                GameEngine.initObject((short)7, 4, 0, -1, 5, 0, 0, -1, this);
                this.slots[1] = new byte[4];
                this.slots[2] = new Buffer();
                Buffer buf = (Buffer)(this.slots[2]);
                // The buffer is built as buffer 46, then the data, then buffer 47, joined in that
                // order by the two concat calls and copied into slot 2.
                Buffer zip = GameEngine.getBuffer((byte)47);
                zip = GameEngine.concat(rsrcData.data, zip);
                byte[] data = GameEngine.getBuffer((byte)46).data;
                GameEngine.copyBuffer(GameEngine.concat(data, zip), buf);
                // openChunk must put something in slot 3 for reading to go on. Otherwise the
                // constructor stops with fields 1 to 4 as initObject and openChunk left them.
                GameEngine.openChunk(0, this);
                if(this.slots[3] == null) {
                    break;
                }
                // Field 1 is 4096 and field 4 is a copy of int 1 while the two header ints are
                // read.
                GameEngine.setField(1, 4096, this);
                GameEngine.setField(4, GameLogic.getIntAt(1, this), this);
                // Two ints are read in order: a position and then a maximum.
                int pos = GameLogic.readInt(this);
                int max = GameLogic.readInt(this);
                // Field 2 grows by 8 after the two reads.
                GameEngine.setField(2, GameLogic.getIntAt(2, this) + 8, this);
                // A zero or too-large position is clamped to the maximum. For example, 0 and 500
                // give 500, 700 and 500 give 500, and 300 and 500 keep 300.
                if(pos == 0 || max < pos) {
                    pos = max;
                }
                // Fields 4 and 3 both get the clamped position and field 1 the maximum, replacing
                // the 4096 set earlier.
                GameEngine.setField(4, pos, this);
                GameEngine.setField(1, max, this);
                GameEngine.setField(3, pos, this);
                // The stream is closed once the header fields are set.
                GameEngine.closeStream(this);
                break;
            }
        }
    }

    /**
     * Builds a type-156 object tied to the shared object in root slot 12's slot 9.
     */
    public MediaObject(int count, byte type) {
        GameEngine.initObject((short)156, 2, 0, -1, 2, 0, 0, -1, this);
        // The byte is widened with its sign, so a byte of -1 gives status -1.
        this.status = type;
        // Root slot 12 and its slot 9 must be MediaObjects. The shared object is stored, not
        // copied, in slot 1.
        MediaObject obj = (MediaObject)(GameEngine.getRoot().slots[12]);
        obj = (MediaObject)obj.slots[9];
        this.slots[1] = (MediaObject)obj;
        // The shared object is switched off through setToggle(false) before fields 1 and 0 are
        // zeroed.
        GameLogic.setToggle(false, (MediaObject)(this.slots[1]));
        GameEngine.setField(1, 0, this);
        GameEngine.setField(0, 0, this);
    }

    /**
     * The buffers are copied in reverse order: second goes to slot 1 and first to slot 2.
     */
    public MediaObject(Buffer first, Buffer second, int unused) {
        GameEngine.initObject((short)41, 3, 0, -1, 1, 0, 0, -1, this);
        Buffer buffer = new Buffer(first);
        this.slots[2] = buffer;
        buffer = new Buffer(second);
        this.slots[1] = buffer;
    }

    /**
     * All setup beyond initObject is left to GameEngine.initMedia, which gets the data, flag and
     * value plus true.
     */
    public MediaObject(Buffer data, byte flag, int value) {
        GameEngine.initObject((short)181, 4, 0, -1, 4, 0, 0, -1, this);
        GameEngine.initMedia(data, flag, value, true, this);
    }

    /**
     * Builds type 104 with setSized(first, second) and five more fields.
     */
    public MediaObject(int first, int second, int third, int fourth, int fifth, int sixth, int seventh) {
        GameEngine.initObject((short)104, 15, 0, -1, 9, 0, 0, -1, this);
        GameEngine.setSized(first, second, this);
        // Arguments map to fields as third to 6, fourth to 7, fifth to 8, sixth to 4 and seventh
        // to 5.
        GameEngine.setField(6, third, this);
        GameEngine.setField(7, fourth, this);
        GameEngine.setField(4, sixth, this);
        GameEngine.setField(8, fifth, this);
        GameEngine.setField(5, seventh, this);
    }

    /**
     * Slot 1 gets a copy of first, slot 2 of fifth and slot 3 of third, and slot 0 stores the
     * Picture itself.
     */
    public MediaObject(Buffer first, Buffer second, Buffer third, Buffer fourth, Buffer fifth, Picture picture, int unused) {
        GameEngine.initObject((short)61, 4, 0, -1, 0, -1, 0, -1, this);
        Buffer buffer = new Buffer(first);
        this.slots[1] = buffer;
        buffer = new Buffer(second);
        buffer = new Buffer(fifth);
        this.slots[2] = buffer;
        buffer = new Buffer(fourth);
        buffer = new Buffer(third);
        this.slots[3] = buffer;
        this.slots[0] = picture;
    }

    /**
     * Paints this object on the target by type: a picture for 100, a filled box for 81, text for
     * 43, a nine-piece frame for 97, and for any other type a shifted and clipped pass through
     * GameEngine.paintContent. The target's top, left and extent serve as the clip's x, y and
     * height, and readValue(0) as its width.
     */
    public void draw(MediaObject target) {
        switch(this.type) {
            case 100: {
                // With no Picture loaded, nothing is drawn.
                Picture picture = (Picture)this.slots[3];
                if(picture == null) {
                    return;
                }
                // When shorts 0 and 1 are both 0, the picture is drawn with the object's left,
                // top, width and view height. Otherwise the full picture size is given along with
                // extent, top, left and height as the box.
                if(GameLogic.getShortAt(0, this) == 0 && GameLogic.getShortAt(1, this) == 0) {
                    GameLogic.drawClipped(picture, GameEngine.getLeft(this), GameEngine.getTop(this),
                            (short)0, (short)0, GameEngine.getWidth(this), GameLogic.getViewHeight(this), target);
                    return;
                }
                GameLogic.drawClipped(picture, picture.width, picture.height, (short)0, (short)0, (short)0, (short)0,
                        picture.width, picture.height, this.extent, this.top, this.left, this.height, target);
                return;
            }
            case 81: {
                // Draws the box extent, top, left, height in the colour held by the three shorts
                // in slot 2.
                GameEngine.fillRect(
                        this.extent,
                        this.top,
                        this.left,
                        this.height,
                        ((short[])this.slots[2])[0],
                        ((short[])this.slots[2])[1],
                        ((short[])this.slots[2])[2],
                        target);
                return;
            }
            case 43: {
                // Slot 5 must hold a Buffer with at least one byte, and a first byte of 0 means
                // the text is empty.
                Buffer text = (Buffer)this.slots[5];
                MediaObject font = (MediaObject)this.slots[4];
                boolean empty = text.data[0] == 0;
                if(empty) {
                    return;
                }
                if(font == null) {
                    return;
                }
                // The multi-line path runs only when short 0 is set and short 4, the line count,
                // is above 1. Otherwise a single line is drawn.
                if(GameLogic.getShortAt(0, this) != 0 && GameLogic.getShortAt(4, this) > 1) {
                    // each entry holds the line's last character index in the high 16 bits and its first in the low 16 bits
                    int[] lineRanges = (int[])this.slots[6];
                    short lineCount = GameLogic.getShortAt(4, this);
                    short x = this.extent;
                    short y = this.top;
                    short width = this.left;
                    short boxHeight = this.height;
                    short firstLine = GameLogic.getShortAt(3, this);
                    byte align = (byte)GameLogic.getShortAt(2, this);
                    short[] lineWidths = (short[])this.slots[7];
                    if(font == null) {
                        return;
                    }
                    // visibleHeight is the line height minus the font's gap, and is used for the
                    // first, possibly partial, line.
                    int lineHeight = GameLogic.fontHeight(font);
                    int visibleHeight = lineHeight - GameEngine.fontLineGap(font);
                    // Screen coordinates add the target's offsets in readValue(1) and
                    // readValue(2). insideX checks that the full box width fits within the clip's
                    // horizontal range.
                    short screenX = (short)(x + GameEngine.readValue(1, target));
                    short originY = GameEngine.readValue(2, target);
                    short screenY = (short)(y + originY);
                    boolean insideX = screenX >= target.top
                            && (short)(screenX + width - 1) <= (short)(target.top + GameEngine.readValue(0, target) - 1);
                    // clipTop and clipBottom are the first and last visible rows of the target,
                    // and boxBottom the last row of the text box.
                    short clipTop = target.left;
                    short clipBottom = (short)(target.left + target.extent - 1);
                    short boxBottom = (short)(screenY + boxHeight - 1);
                    // hidden counts rows of the box above the clip.
                    int hidden = clipTop - screenY;
                    int line = firstLine;
                    int drawTop = screenY;
                    if(hidden > 0) {
                        drawTop = screenY + hidden;
                        // For example, with line height 12 and gap 2, visibleHeight is 10, and
                        // hidden 25 skips to firstLine + 1 + 15 / 12 = firstLine + 2, after which
                        // every line counts at its full 12 rows.
                        if(hidden > visibleHeight) {
                            line = firstLine + 1 + (hidden - visibleHeight) / lineHeight;
                            visibleHeight = lineHeight;
                        }
                    }
                    // For example, four lines and a start line of 4 draw nothing.
                    if(line > lineCount - 1) {
                        return;
                    }
                    // The bottom edge is the lower of the box bottom and the clip bottom.
                    short drawBottom = boxBottom;
                    if(boxBottom > clipBottom) {
                        drawBottom = clipBottom;
                    }
                    // skipped is the pixel offset of the first drawn line from the box top.
                    int skipped = (line - firstLine) * lineHeight;
                    // lineY comes out as y + skipped, since the target offset added into screenY
                    // is taken away again, so drawText receives object coordinates.
                    short lineY = (short)(screenY - GameEngine.readValue(2, target) + skipped);
                    int visibleTop = drawTop - originY;
                    int visibleBottom = drawBottom - originY;
                    int index = line;
                    int lineTop = y + skipped;
                    int lineBottom = lineTop + visibleHeight;
                    // A do-while, so at least one line is drawn once the checks above pass.
                    do {
                        // Status is 1 only for a line lying wholly inside the clip on both axes,
                        // and 0 for partly visible lines.
                        if(insideX && lineTop >= visibleTop && lineBottom - 1 <= visibleBottom)
                            target.status = 1;
                        else
                            target.status = 0;
                        // For example, an entry of 0x000A0004 gives start 4 and end 10, and
                        // drawText gets 7 characters.
                        int end = lineRanges[index] >> 16;
                        int start = lineRanges[index] & 0xFFFF;
                        GameLogic.drawText(target, text,
                                (short)(x + GameLogic.alignOffset(align, width, lineWidths[index])),
                                lineY, start, end - start + 1, font);
                        // Each pass moves down one full line height, and slot 7 gives the width
                        // for each line's alignment offset.
                        lineY += lineHeight;
                        index++;
                        lineTop = lineBottom;
                        lineBottom += lineHeight;
                    } while(index < lineCount && lineTop <= visibleBottom);
                    // Status is put back to 0 after the loop so no 1 is left on the target.
                    target.status = 0;
                    return;
                }
                // The single-line length comes from slot 3 entry 0, set by load, and the width
                // from slot 7 entry 0.
                short x = this.extent;
                short y = this.top;
                short width = this.left;
                short boxHeight = this.height;
                byte align = (byte)GameLogic.getShortAt(2, this);
                int length = ((int[])this.slots[3])[0];
                short lineWidth = ((short[])this.slots[7])[0];
                if(text.data[0] == 0) {
                    return;
                }
                short screenX = (short)(x + GameEngine.readValue(1, target));
                short screenY = (short)(y + GameEngine.readValue(2, target));
                short clipX = target.top;
                short clipY = target.left;
                short clipWidth = GameEngine.readValue(0, target);
                short clipHeight = target.extent;
                // A box wholly inside the clip sets status 1.
                if(screenX >= clipX && screenY >= clipY
                        && (short)(screenX + width - 1) <= (short)(clipX + clipWidth - 1)
                        && (short)(screenY + boxHeight - 1) <= (short)(clipY + clipHeight - 1)) {
                    target.status = 1;
                } else {
                    // A box only partly inside is drawn with status left as it was. For example, a
                    // box 0..49 across and a clip 40..99 overlap, while 0..49 and 50..99 do not,
                    // and then nothing is drawn.
                    boolean overlaps = screenX + width > clipX && screenY + boxHeight > clipY
                            && clipX + clipWidth > screenX && clipY + clipHeight > screenY;
                    if(!overlaps) {
                        return;
                    }
                }
                // Text goes at the object's own y, shifted across by the alignment offset for the
                // line width.
                GameLogic.drawText(target, text, (short)(x + GameLogic.alignOffset(align, width, lineWidth)),
                        y, 0, length, font);
                // Status is reset to 0 after drawing.
                target.status = 0;
                return;
            }
            case 97: {
                // Position comes from shorts 2 and 3 of the owner, and the size from entries 2 and
                // 3 of its shape.
                MediaObject anchor = GameEngine.getOwner(this);
                short x = GameLogic.getShortAt(2, anchor);
                short y = GameLogic.getShortAt(3, anchor);
                short width = GameLogic.getShape(anchor)[2];
                short frameHeight = GameLogic.getShape(anchor)[3];
                FrameTable frames = (FrameTable)this.slots[3];
                // Pieces 0 and 2 are the top corners, and their widths frame the stretched top
                // edge.
                short leftWidth = GameLogic.entryWidth(0, frames);
                short rightWidth = GameLogic.entryWidth(2, frames);
                // The top row always draws: piece 0 at the left, piece 1 between, and piece 2 at
                // the right edge.
                GameEngine.drawClipped(0, target, x, y, (short)0, (short)0, false, false, frames);
                // For example, width 100 with corner widths 8 and 6 puts piece 1 at x + 8 with
                // width 86, and piece 2 at x + 94.
                GameEngine.drawClipped(1, target, (short)(x + leftWidth), y,
                        (short)(width - leftWidth - rightWidth), frames.data[0x000B], true, false, frames);
                GameEngine.drawClipped(2, target, (short)(x + width - rightWidth), y,
                        (short)0, (short)0, false, false, frames);
                // Entry 0 of slot 2 sets how much is drawn: up to 3 only the top row, above 3 the
                // sides and bottom row too, and above 8, or with a colour in slot 4, the centre as
                // well.
                if(((int[])this.slots[2])[0] > 3) {
                    short topLeftHeight = GameEngine.entryHeight(0, frames);
                    short topRightHeight = GameEngine.entryHeight(2, frames);
                    short bottomLeftHeight = GameEngine.entryHeight(5, frames);
                    short bottomLeftWidth = GameLogic.entryWidth(5, frames);
                    short bottomRightHeight = GameEngine.entryHeight(7, frames);
                    short bottomRightWidth = GameLogic.entryWidth(7, frames);
                    // Side pieces 3 and 4 fill the height between top and bottom corners. For
                    // example, height 50 with corners of 8 and 8 leaves 34.
                    GameEngine.drawClipped(3, target, x, (short)(y + topLeftHeight),
                            frames.data[0x001A], (short)(frameHeight - topLeftHeight - bottomLeftHeight),
                            false, true, frames);
                    // The two flag arguments are false, true for side pieces 3 and 4, true, false
                    // for pieces 1 and 6, and both true for centre piece 8.
                    GameEngine.drawClipped(4, target, (short)(x + width - GameLogic.entryWidth(4, frames)),
                            (short)(y + topRightHeight),
                            frames.data[0x0022], (short)(frameHeight - topRightHeight - bottomRightHeight),
                            false, true, frames);
                    // Bottom corners 5 and 7 sit at y + frameHeight minus their own heights, with
                    // piece 6 stretched between them.
                    GameEngine.drawClipped(5, target, x, (short)(y + frameHeight - bottomLeftHeight),
                            (short)0, (short)0, false, false, frames);
                    GameEngine.drawClipped(6, target, (short)(x + bottomLeftWidth),
                            (short)(y + frameHeight - GameEngine.entryHeight(6, frames)),
                            (short)(width - bottomLeftWidth - bottomRightWidth), frames.data[0x0033],
                            true, false, frames);
                    GameEngine.drawClipped(7, target, (short)(x + width - bottomRightWidth),
                            (short)(y + frameHeight - bottomRightHeight),
                            (short)0, (short)0, false, false, frames);
                    // Reached only when entry 0 of slot 2 is above 3.
                    if(((int[])this.slots[2])[0] > 8 || this.slots[4] != null) {
                        // The inner box starts after piece 3's width and piece 1's height, and
                        // loses piece 4's width and piece 6's height.
                        short innerLeft = GameLogic.entryWidth(3, frames);
                        short innerX = (short)(x + innerLeft);
                        short innerTop = GameEngine.entryHeight(1, frames);
                        short innerY = (short)(y + innerTop);
                        short innerWidth = (short)(width - innerLeft - GameLogic.entryWidth(4, frames));
                        short innerHeight = (short)(frameHeight - innerTop - GameEngine.entryHeight(6, frames));
                        // A colour in slot 4 fills the centre through fillRect and replaces piece
                        // 8. The constructor that takes a FrameTable starts with slot 4 null.
                        if(this.slots[4] != null) {
                            GameEngine.fillRect(innerX, innerY, innerWidth, innerHeight,
                                    ((short[])this.slots[4])[0],
                                    ((short[])this.slots[4])[1],
                                    ((short[])this.slots[4])[2],
                                    target);
                            return;
                        }
                        // Without a colour, piece 8 fills the inner box in both directions.
                        GameEngine.drawClipped(8, target, innerX, innerY, innerWidth, innerHeight,
                                true, true, frames);
                    }
                }
                return;
            }
            default: {
                // The target is shifted so the view origin in shorts 2 and 3 lands at extent and
                // top. A translate with negated values at the end undoes the shift on both
                // paths.
                short dx = (short)(this.extent - GameLogic.getShortAt(2, this));
                short dy = (short)(this.top - GameLogic.getShortAt(3, this));
                GameEngine.translate(dx, dy, target);
                // With short 0 at 0, content is painted with no extra clip.
                if(GameLogic.getShortAt(0, this) != 0) {
                    // The clip corner has the target offsets taken away before being compared with
                    // the view origin.
                    short clipX = (short)(target.top - GameEngine.readValue(1, target));
                    short clipY = (short)(target.left - GameEngine.readValue(2, target));
                    short clipWidth = GameEngine.readValue(0, target);
                    short clipHeight = target.extent;
                    short viewX = GameLogic.getShortAt(2, this);
                    short startX = viewX;
                    short viewY = GameLogic.getShortAt(3, this);
                    short startY = viewY;
                    short viewWidth = this.left;
                    int clipRight = clipX + clipWidth;
                    int right = viewX + viewWidth;
                    int clipBottom = clipY + clipHeight;
                    int bottom = viewY + this.height;
                    // The painted area is the overlap of the clip and the view box. For example, a
                    // clip spanning 10 to 60 and a view spanning 0 to 100 give startX 10 and width
                    // 50.
                    if(clipX > viewX) {
                        startX = clipX;
                    }
                    if(clipY > viewY) {
                        startY = clipY;
                    }
                    if(clipRight < right) {
                        right = clipRight;
                    }
                    if(clipBottom < bottom) {
                        bottom = clipBottom;
                    }
                    short visibleWidth = (short)(right - startX);
                    short visibleHeight = (short)(bottom - startY);
                    // With no overlap nothing is painted, but the translate below still undoes the
                    // shift.
                    if(visibleWidth > 0 && visibleHeight > 0) {
                        GameEngine.setClip(startX, startY, visibleWidth, visibleHeight, target);
                        GameEngine.paintContent(target, this);
                        // The earlier clip is put back after painting, so the narrowed clip never
                        // outlives this call.
                        GameEngine.setClip(clipX, clipY, clipWidth, clipHeight, target);
                    }
                } else {
                    GameEngine.paintContent(target, this);
                }
                GameEngine.translate((short)-dx, (short)-dy, target);
                return;
            }
        }
    }

    /**
     * Reads this object's content from source by type. Each branch reads fields in a fixed order,
     * so the order of reads must match how the source is laid out.
     */
    public void load(MediaObject source) {
        switch(this.type) {
            case 11: {
                // The glyph object and the frame table are read in that order, and the table's
                // data is then swapped for the glyph object's shorts.
                MediaObject glyphs = (MediaObject)GameEngine.readObject((byte)-89, true, false, source);
                this.slots[1] = glyphs;
                FrameTable frames = (FrameTable)GameEngine.readObject((byte)21, true, false, source);
                this.slots[0] = frames;
                MediaObject table = (MediaObject)this.slots[1];
                // instanceof is false for null, so a missing glyph object skips the table setup.
                if(table instanceof MediaObject
                        && GameLogic.isAncestor(((MediaObject)table).type, (short)151)) {
                    ((FrameTable)this.slots[0]).data = (short[])((MediaObject)this.slots[1]).slots[1];
                    short[] cells = ((FrameTable)this.slots[0]).data;
                    // Cells are eight shorts each, with the character code in the low byte of each
                    // cell's short 7.
                    int count = ((FrameTable)this.slots[0]).data.length >> 3;
                    MediaObject owner = (MediaObject)this.slots[1];
                    // The lookup is built only while entry 1 is 0. Building it sets entry 1 to a
                    // count of at least 1, so a later load skips it.
                    if(((short[])owner.slots[2])[1] == 0) {
                        // builds a lookup from character code to cell index
                        int first = cells[7] & 0xff;
                        // Subtraction binds tighter than the shift, so this reads (count - 1) * 8
                        // + 7. For example, three cells give index 23.
                        int last = cells[(count - 1 << 3) + 7] & 0xff;
                        short[] lookup = (short[])owner.slots[2];
                        // Codes from first to last start at -1. The lookup must hold at least 2 +
                        // last - first + 1 entries, and the cells must be ordered so the first and
                        // last have the lowest and highest codes, or an index falls outside it.
                        for(int code = first; code <= last; code++) {
                            lookup[2 + code - first] = -1;
                        }
                        // For example, cells for codes 65, 66 and 68 give entries 0, 1, -1, 2 from
                        // index 2, with first 65 and span 4.
                        for(int index = 0; index < count; index++) {
                            lookup[2 + (cells[(index << 3) + 7] & 0xff) - first] = (short)index;
                        }
                        // Entry 0 holds the first code and entry 1 the span, ahead of the per-code
                        // cells.
                        lookup[0] = (short)first;
                        lookup[1] = (short)(last - first + 1);
                    }
                }
                return;
            }
            case 14: {
                // loadList runs before the short array is read into slot 3.
                GameEngine.loadList(source, this);
                short[] values = (short[])GameEngine.readObject((byte)6, false, false, source);
                this.slots[3] = values;
                return;
            }
            case 33: {
                GameLogic.initFrom(source, this);
                return;
            }
            case 43: {
                // The base fields come first, then the text, its byte length, the font, the
                // alignment byte, a skipped short and the wrap flag.
                GameEngine.copyBase(source, this);
                this.slots[5] = null;
                Buffer content = (Buffer)GameEngine.readObject((byte)12, false, false, source);
                this.slots[5] = content;
                // The byte length goes into slot 3 entry 0, which draw uses as the single-line
                // length.
                int length = GameLogic.byteLength(((Buffer)this.slots[5]).data);
                ((int[])this.slots[3])[0] = length;
                MediaObject font = (MediaObject)GameEngine.readObject((byte)23, false, false, source);
                this.slots[4] = font;
                GameLogic.setShortValue(2, GameLogic.readByte(source), this);
                // The short is read past and not kept, so the reads after it line up with the
                // source.
                GameEngine.readShort(source);
                // Short 0 gets the wrap flag as 1 or 0, which draw checks before using the
                // multi-line path.
                GameLogic.setShortValue(0, (short)(GameEngine.readBoolean(source) ? 1 : 0), this);
                // Layout runs only after the text, font, alignment and flag are all set.
                GameLogic.layoutText(this);
                return;
            }
            case 56: {
                GameLogic.loadList(source, this);
                return;
            }
            case 68: {
                // The short count is read after the list and gives both the number of shorts and
                // the entry count.
                GameLogic.loadList(source, this);
                short size = GameEngine.readShort(source);
                short[] values = GameLogic.readShorts(size, source);
                this.slots[2] = values;
                // Integer division sets entries to half the shorts. For example, 7 shorts give a
                // Vector of 3 entries.
                int count = size / 2;
                ((Vector)this.slots[1]).setSize(count);
                return;
            }
            case 80: {
                GameEngine.loadList(source, this);
                return;
            }
            case 81: {
                GameEngine.copyBase(source, this);
                // The three colour shorts are loaded into the array already in slot 2.
                GameEngine.loadData(source, (short[])this.slots[2]);
                return;
            }
            case 96: {
                // State is copied first, then a child object, three flags into shorts 4, 6 and 5,
                // and two bytes into shorts 8 and 7.
                GameLogic.copyState(source, this);
                MediaObject child = (MediaObject)GameEngine.readObject((byte)-57, true, false, source);
                this.slots[5] = child;
                GameLogic.setShortValue(4, (short)(GameEngine.readBoolean(source) ? 1 : 0), this);
                GameLogic.setShortValue(6, (short)(GameEngine.readBoolean(source) ? 1 : 0), this);
                GameLogic.setShortValue(5, (short)(GameEngine.readBoolean(source) ? 1 : 0), this);
                GameLogic.setShortValue(8, GameLogic.readByte(source), this);
                GameLogic.setShortValue(7, GameLogic.readByte(source), this);
                return;
            }
            case 97:
            case 101: {
                GameEngine.copyBase(source, this);
                return;
            }
            case 100: {
                GameEngine.copyBase(source, this);
                // The Picture is read into slot 3, which draw checks for null.
                Picture picture = (Picture)GameEngine.readObject((byte)-19, true, false, source);
                this.slots[3] = picture;
                // Bit 1 sets short 0 and bit 2 sets short 1. For example, flags 3 set both, and
                // draw then takes its fully specified branch.
                byte flags = GameLogic.readByte(source);
                GameLogic.setShortValue(0, (short)(((flags & 1) != 0) ? 1 : 0), this);
                GameLogic.setShortValue(1, (short)(((flags & 2) != 0) ? 1 : 0), this);
                return;
            }
            case 110: {
                String mimeType;
                // An int code picks the MIME type for the audio data.
                switch(GameLogic.readInt(source)) {
                    case 0:
                        mimeType = "audio/x-wav";
                        break;
                    case 1:
                        mimeType = "audio/midi";
                        break;
                    case 3:
                        mimeType = "audio/vnd.qcelp";
                        break;
                    case 4:
                        mimeType = "audio/aac";
                        break;
                    case 5:
                        mimeType = "audio/x-tone-seq";
                        break;
                    case 6:
                        mimeType = "application/x-smaf";
                        break;
                    case 7:
                        mimeType = "text/x-imelody";
                        break;
                    case 8:
                        mimeType = "audio/mpeg";
                        break;
                    case 10:
                        mimeType = "audio/amr";
                        break;
                    case 2:
                    case 9:
                    case 11:
                    case 12:
                    default:
                        // Codes 2, 9, 11, 12 and any unknown code give "Undefined".
                        mimeType = "Undefined";
                        break;
                }
                // Each load builds a fresh type-133 child, gives it the MIME type, and has it read
                // its bytes from the same source.
                this.slots[0] = (MediaObject)(new MediaObject(133));
                ((MediaObject)this.slots[0]).slots[1] = mimeType;
                ((MediaObject)this.slots[0]).load(source);
                return;
            }
            case 133: {
                // An int length is read first, then that many bytes.
                byte[] bytes = GameEngine.readBytes(GameLogic.readInt(source), source);
                this.slots[0] = bytes;
                return;
            }
            case 147: {
                GameLogic.initFrom(source, this);
                // The mode int is read before the two flags, but selectIndex runs only after both
                // flags are set.
                int mode = GameLogic.readInt(source);
                GameLogic.setShortValue(7, (short)(GameEngine.readBoolean(source) ? 1 : 0), this);
                GameLogic.setShortValue(6, (short)(GameEngine.readBoolean(source) ? 1 : 0), this);
                // A negative mode leaves the current selection alone.
                if(mode >= 0) {
                    GameEngine.selectIndex(mode, false, this);
                }
                return;
            }
            default: {
                // Types without their own branch only copy state.
                GameLogic.copyState(source, this);
                return;
            }
        }
    }

    /**
     * Moves one property between this object and target. When set is true, values are copied from
     * target into this object, and when false, from this object into target. Properties not
     * handled here go to GameLogic.transferPieceData.
     */
    public void syncProperty(int property, boolean set, MediaObject target) {
        switch(this.type) {
            case 4:
            case 15:
            case 33:
            case 76:
            case 96:
            case 103:
            case 145:
            case 147:
            case 158: {
                // Only property 13, the bounds, is handled here. Anything else falls through to
                // transferPieceData below.
                if(set) {
                    switch(property) {
                        case 13: {
                            short[] bounds = GameLogic.getBounds(target);
                            short x = bounds[0];
                            short y = bounds[1];
                            short width = bounds[2];
                            short boxHeight = bounds[3];
                            // The old position is read before setBounds, so translate receives the
                            // distance moved. For example, moving from 10,20 to 15,18 passes 5,-2.
                            short oldX = this.extent;
                            short oldY = this.top;
                            GameLogic.setBounds(x, y, width, boxHeight, this);
                            GameEngine.translate((short)(x - oldX), (short)(y - oldY), this);
                            return;
                        }
                        default:
                            break;
                    }
                } else {
                    // Property 13 stores this object's extent, top, left and height into target as
                    // the bounds.
                    switch(property) {
                        case 13: {
                            GameEngine.storeBounds(this.extent, this.top, this.left, this.height, target);
                            return;
                        }
                        default:
                            break;
                    }
                }
                // Reached for every property of these types except 13.
                GameLogic.transferPieceData(property, set, target, this);
                return;
            }
            case 43:
            case 97:
            case 100:
            case 101: {
                // These types hand every property to transferPieceData.
                GameLogic.transferPieceData(property, set, target, this);
                return;
            }
            case 81: {
                switch(property) {
                    case 8: {
                        if(set) {
                            // Target slot 2 must be an int[] of at least 7 entries.
                            int[] color = (int[])target.slots[2];
                            short[] rgb = new short[3];
                            // With a non-zero target status, entries 4 to 6 are added to 0 to 2,
                            // and each sum keeps only its low byte. For example, 200 + 100 gives
                            // 44.
                            if((byte)target.status != 0) {
                                rgb[0] = (short)((byte)(color[0] + color[4]) & 0xff);
                                rgb[1] = (short)((byte)(color[1] + color[5]) & 0xff);
                                rgb[2] = (short)((byte)(color[2] + color[6]) & 0xff);
                            } else {
                                rgb[0] = (short)((byte)color[0] & 0xff);
                                rgb[1] = (short)((byte)color[1] & 0xff);
                                rgb[2] = (short)((byte)color[2] & 0xff);
                            }
                            GameEngine.setRgb(rgb, this);
                            return;
                        }
                        // The getter stores the current colour in target entries 4 to 6, the same
                        // entries the setter adds when status is non-zero.
                        short[] rgb = (short[])this.slots[2];
                        int[] color = (int[])target.slots[2];
                        color[4] = rgb[0];
                        color[5] = rgb[1];
                        color[6] = rgb[2];
                        return;
                    }
                    default: {
                        GameLogic.transferPieceData(property, set, target, this);
                        return;
                    }
                }
            }
            // Types not listed ignore property sync.
            default:
                return;
        }
    }

    /**
     * Kind picks the type, and every kind passes owner and the two keys to GameEngine.initTriple.
     */
    public MediaObject(MediaObject owner, MediaObject leftKey, MediaObject rightKey, int kind) {
        switch(kind) {
            // Java still checks the listed cases first, so the default gives type 178 only for
            // other kinds, with fields 3 and 2 set to 0.
            default: {
                GameEngine.initObject((short)178, 12, 0, -1, 5, 0, 0, -1, this);
                GameEngine.initTriple(owner, leftKey, rightKey, this);
                GameEngine.setField(3, 0, this);
                GameEngine.setField(2, 0, this);
                break;
            }
            case 180: {
                GameEngine.initObject((short)180, 13, 0, -1, 5, 0, 0, -1, this);
                GameEngine.initTriple(owner, leftKey, rightKey, this);
                GameEngine.setField(3, 1, this);
                GameEngine.setField(2, 0, this);
                break;
            }
            // Type 107 sets no fields after initTriple.
            case 107: {
                GameEngine.initObject((short)107, 9, 0, -1, 5, 0, 0, -1, this);
                GameEngine.initTriple(owner, leftKey, rightKey, this);
                break;
            }
            // Type 162 sets field 2 to 6000, while types 178, 180, 106, 55, 176 and 47 set it to
            // 0.
            case 162: {
                GameEngine.initObject((short)162, 12, 0, -1, 5, 0, 0, -1, this);
                GameEngine.initTriple(owner, leftKey, rightKey, this);
                GameEngine.setField(3, 0, this);
                GameEngine.setField(2, 6000, this);
                break;
            }
            case 106: {
                GameEngine.initObject((short)106, 13, 0, -1, 5, 0, 0, -1, this);
                GameEngine.initTriple(owner, leftKey, rightKey, this);
                GameEngine.setField(3, 1, this);
                GameEngine.setField(2, 0, this);
                break;
            }
            case 55: {
                GameEngine.initObject((short)55, 13, 0, -1, 5, 0, 0, -1, this);
                GameEngine.initTriple(owner, leftKey, rightKey, this);
                GameEngine.setField(3, 0, this);
                GameEngine.setField(2, 0, this);
                break;
            }
            case 176: {
                GameEngine.initObject((short)176, 13, 0, -1, 5, 0, 0, -1, this);
                GameEngine.initTriple(owner, leftKey, rightKey, this);
                GameEngine.setField(3, 1, this);
                GameEngine.setField(2, 0, this);
                break;
            }
            case 47: {
                GameEngine.initObject((short)47, 13, 0, -1, 5, 0, 0, -1, this);
                GameEngine.initTriple(owner, leftKey, rightKey, this);
                GameEngine.setField(3, 0, this);
                GameEngine.setField(2, 0, this);
                break;
            }
        }
    }

    /**
     * Builds a type-97 frame piece for draw. The owner's position and shape give its box.
     */
    public MediaObject(MediaObject owner, FrameTable frames) {
        GameEngine.initObject((short)97, 5, 0, -1, 1, 2, 0, -1, this);
        GameLogic.markDirty(this);
        // The parent is set before the frames are attached.
        GameLogic.setParent(owner, this);
        GameEngine.attachFrames(frames, this);
        // Slot 4 starts null, so draw uses piece 8 for the centre until a colour is stored there.
        this.slots[4] = null;
    }

    /**
     * Mode picks the type. Most types store the first argument in slot 0 and the second in slot 1
     * and set status 0.
     */
    public MediaObject(MediaObject a, MediaObject b, int mode) {
        switch(mode) {
            case 184:
            default: {
                GameEngine.initObject((short)184, 2, 0, -1, 0, -1, 0, -1, this);
                this.slots[0] = a;
                this.slots[1] = b;
                this.status = 0;
                break;
            }
            case 71: {
                GameEngine.initObject((short)71, 2, 0, -1, 0, -1, 0, -1, this);
                this.slots[0] = a;
                this.slots[1] = b;
                this.status = 0;
                break;
            }
            case 51: {
                GameEngine.initObject((short)51, 2, 0, -1, 0, -1, 0, -1, this);
                this.slots[0] = a;
                this.slots[1] = b;
                this.status = 0;
                break;
            }
            // Slot 2 must already hold an int[] after initObject, since nothing here creates it.
            // Entry 0 becomes 10.
            case 139: {
                GameEngine.initObject((short)139, 3, 0, -1, 1, 2, 0, -1, this);
                this.slots[0] = a;
                this.slots[1] = b;
                this.status = 0;
                ((int[])this.slots[2])[0] = 10;
                break;
            }
            case 52: {
                GameEngine.initObject((short)52, 2, 0, -1, 0, -1, 0, -1, this);
                this.slots[0] = a;
                this.slots[1] = b;
                this.status = 0;
                break;
            }
            case 153: {
                GameEngine.initObject((short)153, 2, 0, -1, 0, -1, 0, -1, this);
                this.slots[0] = a;
                this.slots[1] = b;
                this.status = 0;
                break;
            }
            case 154: {
                GameEngine.initObject((short)154, 2, 0, -1, 0, -1, 0, -1, this);
                this.slots[0] = a;
                this.slots[1] = b;
                this.status = 0;
                break;
            }
            case 160: {
                GameEngine.initObject((short)160, 2, 0, -1, 0, -1, 0, -1, this);
                this.slots[0] = a;
                this.slots[1] = b;
                this.status = 0;
                break;
            }
            case 93: {
                GameEngine.initObject((short)93, 2, 0, -1, 0, -1, 0, -1, this);
                this.slots[0] = a;
                this.slots[1] = b;
                this.status = 0;
                break;
            }
            case 126: {
                GameEngine.initObject((short)126, 2, 0, -1, 0, -1, 0, -1, this);
                this.slots[0] = a;
                this.slots[1] = b;
                this.status = 0;
                break;
            }
            case 114: {
                GameEngine.initObject((short)114, 2, 0, -1, 0, -1, 0, -1, this);
                this.slots[0] = a;
                this.slots[1] = b;
                this.status = 0;
                break;
            }
            // Type 131 stores only the second argument, in slot 0, and does not set status.
            case 131: {
                GameEngine.initObject((short)131, 2, 0, -1, 0, -1, 0, -1, this);
                this.slots[0] = b;
                break;
            }
        }
    }

    /**
     * Kind picks the type, and obj is stored in a kind-dependent slot or used as the parent.
     */
    public MediaObject(MediaObject obj, int kind) {
        switch(kind) {
            // Slot 2 holds obj, and slot 3 seven zero bytes.
            case 148: {
                GameEngine.initObject((short)148, 4, 0, -1, 2, 0, 0, -1, this);
                this.slots[1] = null;
                this.slots[2] = obj;
                this.slots[3] = new byte[7];
                break;
            }
            case 170: {
                GameEngine.initObject((short)170, 3, 0, -1, 2, 0, 0, -1, this);
                this.slots[1] = null;
                this.slots[2] = obj;
                break;
            }
            // Field 1 is 300, and fields 0 and 2 are 0.
            case 166: {
                GameEngine.initObject((short)166, 2, 0, -1, 3, 0, 0, -1, this);
                this.slots[1] = obj;
                GameEngine.setField(1, 300, this);
                GameEngine.setField(0, 0, this);
                GameEngine.setField(2, 0, this);
                break;
            }
            // Field 1 records 40, the row count used by the arrays below.
            case 123: {
                GameEngine.initObject((short)123, 7, 0, -1, 2, 0, 0, -1, this);
                this.slots[2] = null;
                this.slots[6] = null;
                GameEngine.setField(1, 40, this);
                this.slots[5] = obj;
                MediaObject obj3 = new MediaObject(32);
                this.slots[3] = obj3;
                MediaObject obj4 = new MediaObject(32);
                this.slots[4] = obj4;
                ListHead list = new ListHead();
                this.slots[1] = list;
                // A 40 by 10 grid of null MediaObjects, plus one type-167 object per row.
                this.slots[2] = new MediaObject[40][10];
                this.slots[6] = new MediaObject[40];
                // Each row gets a new type-167 object, and the inner loop nulls all ten grid cells
                // in that row.
                for(int row = 0; row < 40; row++) {
                    ((MediaObject[])this.slots[6])[row] = new MediaObject(167);
                    for(int column = 0; column < 10; column++) {
                        ((MediaObject[][])this.slots[2])[row][column] = null;
                    }
                }
                break;
            }
            case 74: {
                GameEngine.initObject((short)74, 2, 0, -1, 0, -1, 0, -1, this);
                this.slots[0] = null;
                this.slots[1] = obj;
                this.slots[0] = new MediaObject[9];
                break;
            }
            // Same as type 81 in the type-only constructor, with obj as the parent.
            case 81: {
                GameEngine.initObject((short)81, 3, 0, -1, 0, -1, 0, -1, this);
                GameLogic.markDirty(this);
                this.slots[2] = new short[3];
                GameLogic.setParent(obj, this);
                break;
            }
            default: {
                // Other kinds give type 145 with short 1 at -1 and obj as parent.
                GameEngine.initObject((short)145, 5, 4, 2, 0, -1, 0, -1, this);
                GameLogic.markDirty(this);
                GameLogic.setShortValue(1, (short)-1, this);
                GameLogic.setParent(obj, this);
                break;
            }
        }
    }

    /**
     * The buffer is copied into slot 2, data goes to field 0, and the array reference is stored in
     * slot 1.
     */
    public MediaObject(Buffer buffer, MediaObject[] objs, int data, int unused) {
        GameEngine.initObject((short)87, 3, 0, -1, 2, 0, 0, -1, this);
        this.slots[1] = null;
        this.slots[2] = new Buffer(buffer);
        GameEngine.setField(0, data, this);
        this.slots[1] = objs;
    }

    /**
     * Builds a type-43 text box: parent, bounds, font and text are set in that order, then
     * alignment.
     */
    public MediaObject(MediaObject owner, MediaObject font, Buffer content, short x, short y, short width, short height, byte align) {
        GameEngine.initObject((short)43, 8, 6, 2, 1, 3, 0, -1, this);
        GameLogic.markDirty(this);
        GameLogic.setShortValue(4, (short)1, this);
        GameLogic.setParent(owner, this);
        GameLogic.setBounds(x, y, width, height, this);
        GameEngine.setFont(font, this);
        GameEngine.setText(content, this);
        // The alignment is compared as a byte, and layoutText runs here only when it differs from
        // short 2. Otherwise no layoutText call is made here.
        if((byte)GameLogic.getShortAt(2, this) != align) {
            GameLogic.setShortValue(2, align, this);
            GameLogic.layoutText(this);
        }
    }

    /**
     * For drawn objects, the x position, as read by draw and syncProperty. On a draw target it
     * holds the clip height.
     */
    public short extent;
    /**
     * Per-type storage. Each kind keeps its own mix of arrays, buffers and child objects at fixed
     * indexes.
     */
    public Object[] slots;
    /**
     * For drawn objects, the y position. On a draw target it holds the clip's x.
     */
    public short top;
    /**
     * For drawn objects, the width. On a draw target it holds the clip's y.
     */
    public short left;
    /**
     * For drawn objects, the height, also used by type 31 and others as a plain value.
     */
    public short height;
    /**
     * The code every switch in this class dispatches on.
     */
    public short type;
    /**
     * Per-type state: set to 1 or 0 around text drawing on targets, read by type 81's colour sync,
     * and set by several constructors.
     */
    public short status;

}
