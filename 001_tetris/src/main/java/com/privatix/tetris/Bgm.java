package com.privatix.tetris;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class Bgm {

    private static final Map<String, Float> PITCH = new HashMap<>();
    static {
        // Names are matched by exact string, sharps only. A flat spelling, a lowercase letter or a
        // note outside F#3..F#5 is not found and falls back to 1.0 in notePitch.
        String[] names = {"F#3","G3","G#3","A3","A#3","B3","C4","C#4","D4","D#4","E4","F4","F#4","G4","G#4","A4","A#4","B4","C5","C#5","D5","D#5","E5","F5","F#5"};
        // Index 12 (F#4) maps to pitch 1.0, and each step is one equal-tempered semitone. F#3
        // gives 2^(-12/12) = 0.5, A4 gives 2^(3/12) ≈ 1.189, and F#5 gives 2^(12/12) = 2.0. The
        // table therefore spans exactly two octaves, 0.5 to 2.0, which matches the clamp applied
        // in step.
        for (int i = 0; i < names.length; i++) PITCH.put(names[i], (float) Math.pow(2.0, (i - 12) / 12.0));
    }

    private static float notePitch(String note) {
        Float f = PITCH.get(note);
        // An unknown note name is not an error. It silently plays at pitch 1.0, the same as F#4,
        // so a typo in the note data shows up only by ear.
        return f != null ? f : 1.0f;
    }

    /**
     * Loop length in beats. The last note or drum entry sits at 382, so beat 383 is silent before
     * the loop restarts at 0.
     */
    private static final int KOROBEINIKI_BEATS = 384;
    private static final Object[][] KOR_MELODY = parsePitched("0:E5 4:B4 6:C5 8:D5 12:C5 14:B4 16:A4 20:A4 22:C5 24:E5 28:D5 30:C5 32:B4 38:C5 40:D5 44:E5 48:C5 52:A4 56:A4 66:D5 70:F5 72:A4 76:G4 78:F5 80:E5 86:C5 88:E5 92:D5 94:C5 96:B4 100:B4 102:C5 104:D5 108:E5 112:C5 116:A4 120:A4 128:E5 132:B4 134:C5 136:D5 140:C5 142:B4 144:A4 148:A4 150:C5 152:E5 156:D5 158:C5 160:B4 166:C5 168:D5 172:E5 176:C5 180:A4 184:A4 194:D5 198:F5 200:A4 204:G4 206:F5 208:E5 214:C5 216:E5 220:D5 222:C5 224:B4 228:B4 230:C5 232:D5 236:E5 240:C5 244:A4 248:A4 256:C4 256:E4 258:C4 258:E4 260:C4 260:E4 262:C4 262:E4 264:A3 264:C4 266:A3 266:C4 268:A3 268:C4 270:A3 270:C4 272:B3 272:D4 274:B3 274:D4 276:B3 276:D4 278:B3 278:D4 280:B3 280:G#3 282:B3 282:G#3 284:B3 284:G#3 286:B3 286:G#3 288:A3 288:C4 290:A3 290:C4 292:A3 292:C4 294:A3 294:C4 296:A3 296:E4 298:A3 298:E4 300:A3 300:E4 302:A3 302:E4 304:E4 304:G#3 306:E4 306:G#3 308:E4 308:G#3 310:E4 310:G#3 312:B3 312:G#3 320:C4 320:E4 322:C4 322:E4 324:C4 324:E4 326:C4 326:E4 328:A3 328:C4 330:A3 330:C4 332:A3 332:C4 334:A3 334:C4 336:B3 336:D4 338:B3 338:D4 340:B3 340:D4 342:B3 342:D4 344:B3 344:G#3 346:B3 346:G#3 348:B3 348:G#3 350:B3 350:G#3 352:A3 352:C4 354:A3 354:C4 356:C4 356:E4 358:C4 358:E4 360:A4 360:E4 362:A4 362:E4 364:A4 364:E4 366:A4 366:E4 368:D4 368:G#4 370:D4 370:G#4 372:D4 372:G#4 374:D4 374:G#4");
    private static final Object[][] KOR_HARMONY = parsePitched("0:B4 4:G#4 6:A4 8:B4 10:E5 11:D5 12:A4 14:G#4 16:E4 20:E4 22:A4 24:C5 28:B4 30:A4 32:G#4 33:G#4 34:E4 36:G#4 38:A4 40:B4 44:C5 48:A4 52:E4 56:E4 66:F4 70:A4 72:C5 74:C5 75:C5 76:B4 78:A4 80:G4 86:E4 88:G4 90:F4 91:G4 92:F4 94:E4 96:G#4 100:G#4 102:A4 104:B4 106:G#4 108:C5 110:G#4 112:A4 116:E4 120:E4 128:B4 132:G#4 134:A4 136:B4 138:E5 139:D5 140:A4 142:G#4 144:E4 148:E4 150:A4 152:C5 156:B4 158:A4 160:G#4 161:G#4 162:E4 164:G#4 166:A4 168:B4 172:C5 176:A4 180:E4 184:E4 194:F4 198:A4 200:C5 202:C5 203:C5 204:B4 206:A4 208:G4 214:E4 216:G4 218:F4 219:G4 220:F4 222:E4 224:G#4 228:G#4 230:A4 232:B4 234:G#4 236:C5 238:G#4 240:A4 244:E4 248:E4");
    private static final Object[][] KOR_BASS = parsePitched("0:E4 2:E4 4:E4 6:E4 8:E4 10:E4 12:E4 14:E4 16:A3 18:A3 20:A3 22:A3 24:A3 26:A3 28:A3 30:A3 32:G#3 34:G#3 36:G#3 38:G#3 40:E4 42:E4 44:E4 46:E4 48:A3 50:A3 52:A3 54:A3 56:A3 58:A3 60:B3 62:C4 64:D4 66:D4 70:D4 74:D4 76:A3 78:G3 80:C4 82:C4 86:C4 88:C4 90:G3 92:G3 96:B3 98:B3 102:B3 106:E4 110:G#3 112:A3 114:A3 116:A3 118:A3 120:A3 122:A3 128:E4 130:E4 132:E4 134:E4 136:E4 138:E4 140:E4 142:E4 144:A3 146:A3 148:A3 150:A3 152:A3 154:A3 156:A3 158:A3 160:G#3 162:G#3 164:G#3 166:G#3 168:E4 170:E4 172:E4 174:E4 176:A3 178:A3 180:A3 182:A3 184:A3 186:A3 188:B3 190:C4 192:D4 194:D4 198:D4 202:D4 204:A3 206:G3 208:C4 210:C4 214:C4 216:C4 218:G3 220:G3 224:B3 226:B3 230:B3 234:E4 238:G#3 240:A3 242:A3 244:A3 246:A3 248:A3 250:A3 256:A3 258:E4 260:A3 262:E4 264:A3 266:E4 268:A3 270:E4 272:G#3 274:E4 276:G#3 278:E4 280:G#3 282:E4 284:G#3 286:E4 288:A3 290:E4 292:A3 294:E4 296:A3 298:E4 300:A3 302:E4 304:G#3 306:E4 308:G#3 310:E4 320:A3 322:E4 324:A3 326:E4 328:A3 330:E4 332:A3 334:E4 336:G#3 338:E4 340:G#3 342:E4 344:G#3 346:E4 348:G#3 350:E4 352:A3 354:E4 356:A3 358:E4 360:A3 362:E4 364:A3 366:E4 368:G#3 370:E4 372:G#3 374:E4");
    private static final Object[][] KOR_DRUMS = parseDrums("2:H 6:H 10:H 11:H 14:H 18:H 22:H 26:H 28:H 30:H 34:H 38:H 42:H 43:H 46:H 50:H 54:H 58:H 60:H 62:H 66:H 70:H 74:H 75:H 78:H 82:H 86:H 90:H 92:H 94:H 98:H 102:H 106:H 107:H 110:H 114:H 118:H 122:H 124:H 126:H 130:H 134:H 138:H 139:H 142:H 146:H 150:H 154:H 156:H 158:H 162:H 166:H 170:H 171:H 174:H 178:H 182:H 186:H 188:H 190:H 194:H 198:H 202:H 203:H 206:H 210:H 214:H 218:H 220:H 222:H 226:H 230:H 234:H 235:H 238:H 242:H 246:H 250:H 252:H 254:H 258:H 262:H 266:H 267:H 270:H 274:H 278:H 282:H 284:H 286:H 290:H 294:H 298:H 299:H 302:H 306:H 310:H 314:H 316:H 318:H 322:H 326:H 330:H 331:H 334:H 338:H 342:H 346:H 348:H 350:H 354:H 358:H 362:H 363:H 366:H 370:H 374:H 378:H 380:H 382:H");

    /**
     * The last entries sit at 542, so beat 543 is silent before the song wraps.
     */
    private static final int TROIKA_BEATS = 544;
    /**
     * Hand-written entries use the same {beat, 1, note} shape that parsePitched produces, since
     * putPitched reads only index 0 and index 2.
     */
    private static final Object[][] TRO_MELODY = {
        {32,1,"E5"}, {40,1,"C5"}, {48,1,"D5"}, {56,1,"B4"}, {64,1,"C5"}, {66,1,"G#4"}, {68,1,"A4"}, {70,1,"B4"}, {72,1,"C5"}, {74,1,"A4"}, {76,1,"B4"}, {78,1,"C5"}, {80,1,"D5"}, {88,1,"G#4"}, {96,1,"E5"}, {106,1,"A4"}, {108,1,"B4"}, {110,1,"C5"}, {112,1,"D5"}, {124,1,"C5"}, {126,1,"B4"}, {128,1,"A4"}, {136,1,"G#4"}, {144,1,"A4"}, {152,1,"F#4"}, {154,1,"G#4"}, {156,1,"A4"}, {158,1,"B4"}, {160,1,"E5"}, {168,1,"C5"}, {176,1,"D5"}, {184,1,"B4"}, {192,1,"C5"}, {194,1,"G#4"}, {196,1,"A4"}, {198,1,"B4"}, {200,1,"C5"}, {202,1,"A4"}, {204,1,"B4"}, {206,1,"C5"}, {208,1,"D5"}, {216,1,"G#4"}, {224,1,"E5"}, {234,1,"A4"}, {236,1,"B4"}, {238,1,"C5"}, {240,1,"D5"}, {252,1,"C5"}, {254,1,"B4"}, {256,1,"A4"}, {264,1,"G#4"}, {272,1,"A4"}, {280,1,"F#4"}, {282,1,"G#4"}, {284,1,"A4"}, {286,1,"B4"}, {288,1,"A4"}, {296,1,"A4"}, {298,1,"A4"}, {300,1,"G#4"}, {302,1,"A4"}, {304,1,"B4"}, {310,1,"G#4"}, {312,1,"E5"}, {318,1,"E5"}, {320,1,"C5"}, {324,1,"A4"}, {328,1,"C5"}, {332,1,"D5"}, {336,1,"E5"}, {350,1,"E5"}, {352,1,"A4"}, {358,1,"B4"}, {360,1,"C5"}, {362,1,"B4"}, {364,1,"A4"}, {366,1,"E5"}, {368,1,"D5"}, {374,1,"E5"}, {376,1,"A4"}, {380,1,"B4"}, {382,1,"A4"}, {384,1,"E5"}, {390,1,"F5"}, {392,1,"E5"}, {394,1,"D5"}, {396,1,"B4"}, {398,1,"C5"}, {400,1,"A4"}, {414,1,"E5"}, {416,1,"A4"}, {424,1,"A4"}, {426,1,"A4"}, {428,1,"G#4"}, {430,1,"A4"}, {432,1,"B4"}, {438,1,"G#4"}, {440,1,"E5"}, {446,1,"E5"}, {448,1,"C5"}, {452,1,"A4"}, {456,1,"C5"}, {460,1,"D5"}, {464,1,"E5"}, {478,1,"E5"}, {480,1,"A4"}, {486,1,"B4"}, {488,1,"C5"}, {490,1,"B4"}, {492,1,"A4"}, {494,1,"E5"}, {496,1,"D5"}, {502,1,"E5"}, {504,1,"A4"}, {508,1,"B4"}, {510,1,"A4"}, {512,1,"E5"}, {518,1,"F5"}, {520,1,"E5"}, {522,1,"D5"}, {524,1,"B4"}, {526,1,"C5"}, {528,1,"A4"}
    };
    private static final Object[][] TRO_HARMONY = {
        {2,1,"A3"},{2,1,"C4"},{2,1,"E4"}, {6,1,"A3"},{6,1,"C4"},{6,1,"E4"}, {10,1,"A3"},{10,1,"C4"},{10,1,"E4"}, {14,1,"A3"},{14,1,"C4"},{14,1,"E4"}, {18,1,"A3"},{18,1,"C4"},{18,1,"E4"}, {22,1,"A3"},{22,1,"C4"},{22,1,"E4"}, {26,1,"A3"},{26,1,"C4"},{26,1,"E4"}, {28,1,"A3"},{28,1,"C4"},{28,1,"E4"}, {30,1,"A3"},{30,1,"C4"},{30,1,"E4"},
        {34,1,"A3"},{34,1,"C4"},{34,1,"E4"}, {38,1,"A3"},{38,1,"C4"},{38,1,"E4"}, {42,1,"A3"},{42,1,"C4"},{42,1,"E4"}, {46,1,"A3"},{46,1,"C4"},{46,1,"E4"}, {50,1,"B3"},{50,1,"E4"},{50,1,"G#3"}, {54,1,"B3"},{54,1,"E4"},{54,1,"G#3"}, {58,1,"B3"},{58,1,"E4"},{58,1,"G#3"}, {62,1,"B3"},{62,1,"E4"},{62,1,"G#3"},
        {66,1,"A3"},{66,1,"C4"},{66,1,"E4"}, {70,1,"A3"},{70,1,"C4"},{70,1,"E4"}, {74,1,"A3"},{74,1,"D4"},{74,1,"F4"}, {78,1,"A3"},{78,1,"D4"},{78,1,"F4"}, {82,1,"B3"},{82,1,"D4"},{82,1,"G#3"}, {86,1,"B3"},{86,1,"D4"},{86,1,"G#3"}, {90,1,"B3"},{90,1,"D4"},{90,1,"G#3"}, {94,1,"B3"},{94,1,"D4"},{94,1,"G#3"},
        {98,1,"A3"},{98,1,"C4"},{98,1,"E4"}, {102,1,"A3"},{102,1,"C4"},{102,1,"E4"}, {106,1,"A3"},{106,1,"C4"},{106,1,"E4"}, {110,1,"A3"},{110,1,"C4"},{110,1,"E4"}, {114,1,"A3"},{114,1,"D4"},{114,1,"F4"}, {118,1,"A3"},{118,1,"D4"},{118,1,"F4"}, {122,1,"A3"},{122,1,"D4"},{122,1,"F4"}, {126,1,"A3"},{126,1,"D4"},{126,1,"F4"},
        {130,1,"A3"},{130,1,"C4"},{130,1,"E4"}, {134,1,"A3"},{134,1,"C4"},{134,1,"E4"}, {138,1,"B3"},{138,1,"E4"},{138,1,"G#3"}, {142,1,"B3"},{142,1,"E4"},{142,1,"G#3"}, {146,1,"A3"},{146,1,"C4"},{146,1,"E4"}, {150,1,"A3"},{150,1,"C4"},{150,1,"E4"}, {154,1,"A3"},{154,1,"C4"},{154,1,"E4"}, {156,1,"A3"},{156,1,"C4"},{156,1,"E4"}, {158,1,"A3"},{158,1,"C4"},{158,1,"E4"},
        {162,1,"A3"},{162,1,"C4"},{162,1,"E4"}, {166,1,"A3"},{166,1,"C4"},{166,1,"E4"}, {170,1,"A3"},{170,1,"C4"},{170,1,"E4"}, {174,1,"A3"},{174,1,"C4"},{174,1,"E4"}, {178,1,"B3"},{178,1,"E4"},{178,1,"G#3"}, {182,1,"B3"},{182,1,"E4"},{182,1,"G#3"}, {186,1,"B3"},{186,1,"E4"},{186,1,"G#3"}, {190,1,"B3"},{190,1,"E4"},{190,1,"G#3"},
        {194,1,"A3"},{194,1,"C4"},{194,1,"E4"}, {198,1,"A3"},{198,1,"C4"},{198,1,"E4"}, {202,1,"A3"},{202,1,"D4"},{202,1,"F4"}, {206,1,"A3"},{206,1,"D4"},{206,1,"F4"}, {210,1,"B3"},{210,1,"D4"},{210,1,"G#3"}, {214,1,"B3"},{214,1,"D4"},{214,1,"G#3"}, {218,1,"B3"},{218,1,"D4"},{218,1,"G#3"}, {222,1,"B3"},{222,1,"D4"},{222,1,"G#3"},
        {226,1,"A3"},{226,1,"C4"},{226,1,"E4"}, {230,1,"A3"},{230,1,"C4"},{230,1,"E4"}, {234,1,"A3"},{234,1,"C4"},{234,1,"E4"}, {238,1,"A3"},{238,1,"C4"},{238,1,"E4"}, {242,1,"A3"},{242,1,"D4"},{242,1,"F4"}, {246,1,"A3"},{246,1,"D4"},{246,1,"F4"}, {250,1,"A3"},{250,1,"D4"},{250,1,"F4"}, {254,1,"A3"},{254,1,"D4"},{254,1,"F4"},
        {258,1,"A3"},{258,1,"C4"},{258,1,"E4"}, {262,1,"A3"},{262,1,"C4"},{262,1,"E4"}, {266,1,"B3"},{266,1,"E4"},{266,1,"G#3"}, {270,1,"B3"},{270,1,"E4"},{270,1,"G#3"}, {274,1,"A3"},{274,1,"C4"},{274,1,"E4"}, {278,1,"A3"},{278,1,"C4"},{278,1,"E4"}, {282,1,"A3"},{282,1,"C4"},{282,1,"E4"}, {284,1,"A3"},{284,1,"C4"},{284,1,"E4"}, {286,1,"A3"},{286,1,"C4"},{286,1,"E4"},
        {290,1,"A3"},{290,1,"C4"},{290,1,"E4"}, {294,1,"A3"},{294,1,"C4"},{294,1,"E4"}, {298,1,"A3"},{298,1,"C4"},{298,1,"E4"}, {302,1,"A3"},{302,1,"C4"},{302,1,"E4"}, {306,1,"B3"},{306,1,"E4"},{306,1,"G#3"}, {310,1,"B3"},{310,1,"E4"},{310,1,"G#3"}, {314,1,"B3"},{314,1,"E4"},{314,1,"G#3"}, {318,1,"B3"},{318,1,"E4"},{318,1,"G#3"},
        {322,1,"A3"},{322,1,"C4"},{322,1,"E4"}, {326,1,"A3"},{326,1,"C4"},{326,1,"E4"}, {330,1,"A3"},{330,1,"D4"},{330,1,"F4"}, {334,1,"A3"},{334,1,"D4"},{334,1,"F4"}, {338,1,"B3"},{338,1,"D4"},{338,1,"G#3"}, {342,1,"B3"},{342,1,"D4"},{342,1,"G#3"}, {346,1,"B3"},{346,1,"D4"},{346,1,"G#3"}, {350,1,"B3"},{350,1,"D4"},{350,1,"G#3"},
        {354,1,"A3"},{354,1,"C4"},{354,1,"E4"}, {358,1,"A3"},{358,1,"C4"},{358,1,"E4"}, {362,1,"A3"},{362,1,"C4"},{362,1,"E4"}, {366,1,"A3"},{366,1,"C4"},{366,1,"E4"}, {370,1,"A3"},{370,1,"D4"},{370,1,"F4"}, {374,1,"A3"},{374,1,"D4"},{374,1,"F4"}, {378,1,"A3"},{378,1,"D4"},{378,1,"F4"}, {382,1,"A3"},{382,1,"D4"},{382,1,"F4"},
        {386,1,"A3"},{386,1,"C4"},{386,1,"E4"}, {390,1,"A3"},{390,1,"C4"},{390,1,"E4"}, {394,1,"B3"},{394,1,"E4"},{394,1,"G#3"}, {398,1,"B3"},{398,1,"E4"},{398,1,"G#3"}, {402,1,"A3"},{402,1,"C4"},{402,1,"E4"}, {406,1,"A3"},{406,1,"C4"},{406,1,"E4"}, {410,1,"A3"},{410,1,"C4"},{410,1,"E4"}, {412,1,"A3"},{412,1,"C4"},{412,1,"E4"}, {414,1,"A3"},{414,1,"C4"},{414,1,"E4"},
        {418,1,"A3"},{418,1,"C4"},{418,1,"E4"}, {422,1,"A3"},{422,1,"C4"},{422,1,"E4"}, {426,1,"A3"},{426,1,"C4"},{426,1,"E4"}, {430,1,"A3"},{430,1,"C4"},{430,1,"E4"}, {434,1,"B3"},{434,1,"E4"},{434,1,"G#3"}, {438,1,"B3"},{438,1,"E4"},{438,1,"G#3"}, {442,1,"B3"},{442,1,"E4"},{442,1,"G#3"}, {446,1,"B3"},{446,1,"E4"},{446,1,"G#3"},
        {450,1,"A3"},{450,1,"C4"},{450,1,"E4"}, {454,1,"A3"},{454,1,"C4"},{454,1,"E4"}, {458,1,"A3"},{458,1,"D4"},{458,1,"F4"}, {462,1,"A3"},{462,1,"D4"},{462,1,"F4"}, {466,1,"B3"},{466,1,"D4"},{466,1,"G#3"}, {470,1,"B3"},{470,1,"D4"},{470,1,"G#3"}, {474,1,"B3"},{474,1,"D4"},{474,1,"G#3"}, {478,1,"B3"},{478,1,"D4"},{478,1,"G#3"},
        {482,1,"A3"},{482,1,"C4"},{482,1,"E4"}, {486,1,"A3"},{486,1,"C4"},{486,1,"E4"}, {490,1,"A3"},{490,1,"C4"},{490,1,"E4"}, {494,1,"A3"},{494,1,"C4"},{494,1,"E4"}, {498,1,"A3"},{498,1,"D4"},{498,1,"F4"}, {502,1,"A3"},{502,1,"D4"},{502,1,"F4"}, {506,1,"A3"},{506,1,"D4"},{506,1,"F4"}, {510,1,"A3"},{510,1,"D4"},{510,1,"F4"},
        {514,1,"A3"},{514,1,"C4"},{514,1,"E4"}, {518,1,"A3"},{518,1,"C4"},{518,1,"E4"}, {522,1,"B3"},{522,1,"E4"},{522,1,"G#3"}, {526,1,"B3"},{526,1,"E4"},{526,1,"G#3"}, {530,1,"A3"},{530,1,"C4"},{530,1,"E4"}, {534,1,"A3"},{534,1,"C4"},{534,1,"E4"}, {538,1,"A3"},{538,1,"C4"},{538,1,"E4"}, {540,1,"A3"},{540,1,"C4"},{540,1,"E4"}, {542,1,"A3"},{542,1,"C4"},{542,1,"E4"}
    };
    private static final Object[][] TRO_BASS = {
        {0,1,"A3"},{2,1,"E4"},{4,1,"C4"},{6,1,"E4"}, {8,1,"A3"},{10,1,"E4"},{12,1,"C4"},{14,1,"E4"}, {16,1,"A3"},{18,1,"E4"},{20,1,"C4"},{22,1,"E4"}, {24,1,"A3"},{26,1,"E4"},{28,1,"C4"},{30,1,"E4"}, {32,1,"A3"},{34,1,"E4"},{36,1,"D4"},{38,1,"E4"}, {40,1,"A3"},{42,1,"E4"},{44,1,"D4"},{46,1,"E4"}, {48,1,"G#3"},{50,1,"E4"},{52,1,"D4"},{54,1,"E4"}, {56,1,"G#3"},{58,1,"E4"},{60,1,"D4"},{62,1,"E4"},
        {64,1,"A3"},{66,1,"E4"},{68,1,"D4"},{70,1,"E4"}, {72,1,"A3"},{74,1,"F4"},{76,1,"D4"},{78,1,"F4"}, {80,1,"G#3"},{82,1,"D4"},{84,1,"C4"},{86,1,"D4"}, {88,1,"G#3"},{90,1,"D4"},{92,1,"C4"},{94,1,"D4"}, {96,1,"A3"},{98,1,"E4"},{100,1,"D4"},{102,1,"E4"}, {104,1,"A3"},{106,1,"E4"},{108,1,"D4"},{110,1,"E4"}, {112,1,"A3"},{114,1,"F4"},{116,1,"D4"},{118,1,"F4"}, {120,1,"A3"},{122,1,"F4"},{124,1,"D4"},{126,1,"F4"},
        {128,1,"A3"},{130,1,"E4"},{132,1,"D4"},{134,1,"E4"}, {136,1,"G#3"},{138,1,"D4"},{140,1,"C4"},{142,1,"D4"}, {144,1,"A3"},{146,1,"E4"},{148,1,"C4"},{150,1,"E4"}, {152,1,"A3"},{154,1,"E4"},{156,1,"C4"},{158,1,"E4"}, {160,1,"A3"},{162,1,"E4"},{164,1,"D4"},{166,1,"E4"}, {168,1,"A3"},{170,1,"E4"},{172,1,"D4"},{174,1,"E4"}, {176,1,"G#3"},{178,1,"E4"},{180,1,"D4"},{182,1,"E4"}, {184,1,"G#3"},{186,1,"E4"},{188,1,"D4"},{190,1,"E4"},
        {192,1,"A3"},{194,1,"E4"},{196,1,"D4"},{198,1,"E4"}, {200,1,"A3"},{202,1,"F4"},{204,1,"D4"},{206,1,"F4"}, {208,1,"G#3"},{210,1,"D4"},{212,1,"C4"},{214,1,"D4"}, {216,1,"G#3"},{218,1,"D4"},{220,1,"C4"},{222,1,"D4"}, {224,1,"A3"},{226,1,"E4"},{228,1,"D4"},{230,1,"E4"}, {232,1,"A3"},{234,1,"E4"},{236,1,"D4"},{238,1,"E4"}, {240,1,"A3"},{242,1,"F4"},{244,1,"D4"},{246,1,"F4"}, {248,1,"A3"},{250,1,"F4"},{252,1,"D4"},{254,1,"F4"},
        {256,1,"A3"},{258,1,"E4"},{260,1,"D4"},{262,1,"E4"}, {264,1,"G#3"},{266,1,"D4"},{268,1,"C4"},{270,1,"D4"}, {272,1,"A3"},{274,1,"E4"},{276,1,"C4"},{278,1,"E4"}, {280,1,"A3"},{282,1,"E4"},{284,1,"C4"},{286,1,"E4"}, {288,1,"A3"},{290,1,"E4"},{292,1,"D4"},{294,1,"E4"}, {296,1,"A3"},{298,1,"E4"},{300,1,"D4"},{302,1,"E4"}, {304,1,"G#3"},{306,1,"E4"},{308,1,"D4"},{310,1,"E4"}, {312,1,"G#3"},{314,1,"E4"},{316,1,"D4"},{318,1,"E4"},
        {320,1,"A3"},{322,1,"E4"},{324,1,"D4"},{326,1,"E4"}, {328,1,"A3"},{330,1,"F4"},{332,1,"D4"},{334,1,"F4"}, {336,1,"G#3"},{338,1,"E4"},{340,1,"D4"},{342,1,"E4"}, {344,1,"G#3"},{346,1,"E4"},{348,1,"D4"},{350,1,"E4"}, {352,1,"A3"},{354,1,"E4"},{356,1,"D4"},{358,1,"E4"}, {360,1,"A3"},{362,1,"E4"},{364,1,"D4"},{366,1,"E4"}, {368,1,"A3"},{370,1,"F4"},{372,1,"D4"},{374,1,"F4"}, {376,1,"A3"},{378,1,"F4"},{380,1,"D4"},{382,1,"F4"},
        {384,1,"A3"},{386,1,"E4"},{388,1,"D4"},{390,1,"E4"}, {392,1,"G#3"},{394,1,"D4"},{396,1,"C4"},{398,1,"D4"}, {400,1,"A3"},{402,1,"E4"},{404,1,"C4"},{406,1,"E4"}, {408,1,"A3"},{410,1,"E4"},{412,1,"C4"},{414,1,"E4"}, {416,1,"A3"},{418,1,"E4"},{420,1,"D4"},{422,1,"E4"}, {424,1,"A3"},{426,1,"E4"},{428,1,"D4"},{430,1,"E4"}, {432,1,"G#3"},{434,1,"E4"},{436,1,"D4"},{438,1,"E4"}, {440,1,"G#3"},{442,1,"E4"},{444,1,"D4"},{446,1,"E4"},
        {448,1,"A3"},{450,1,"E4"},{452,1,"D4"},{454,1,"E4"}, {456,1,"A3"},{458,1,"F4"},{460,1,"D4"},{462,1,"F4"}, {464,1,"G#3"},{466,1,"E4"},{468,1,"D4"},{470,1,"E4"}, {472,1,"G#3"},{474,1,"E4"},{476,1,"D4"},{478,1,"E4"}, {480,1,"A3"},{482,1,"E4"},{484,1,"D4"},{486,1,"E4"}, {488,1,"A3"},{490,1,"E4"},{492,1,"D4"},{494,1,"E4"}, {496,1,"A3"},{498,1,"F4"},{500,1,"D4"},{502,1,"F4"}, {504,1,"A3"},{506,1,"F4"},{508,1,"D4"},{510,1,"F4"},
        {512,1,"A3"},{514,1,"E4"},{516,1,"D4"},{518,1,"E4"}, {520,1,"G#3"},{522,1,"D4"},{524,1,"C4"},{526,1,"D4"}, {528,1,"A3"},{530,1,"E4"},{532,1,"C4"},{534,1,"E4"}, {536,1,"A3"},{538,1,"E4"},{540,1,"C4"},{542,1,"E4"}
    };
    /**
     * Hand-written entries use the same {beat, kind} shape that parseDrums produces.
     */
    private static final Object[][] TRO_DRUMS = {
        {0,"H"},{0,"K"}, {2,"H"},{2,"S"}, {4,"H"},{4,"K"}, {6,"H"},{6,"K"},{6,"S"}, {8,"H"},{8,"K"}, {10,"H"},{10,"S"}, {12,"H"},{12,"K"}, {14,"H"},{14,"K"},{14,"S"}, {16,"H"},{16,"K"}, {18,"H"},{18,"S"}, {20,"H"},{20,"K"}, {22,"H"},{22,"K"},{22,"S"}, {24,"H"},{24,"K"}, {26,"H"},{26,"S"},{27,"S"}, {28,"H"},{28,"K"},{28,"S"}, {30,"H"},{30,"K"},{30,"S"},
        {32,"H"},{32,"K"}, {34,"H"},{34,"S"}, {36,"H"},{36,"K"}, {38,"H"},{38,"K"},{38,"S"}, {40,"H"},{40,"K"}, {42,"H"},{42,"S"}, {44,"H"},{44,"K"}, {46,"H"},{46,"K"},{46,"S"}, {48,"H"},{48,"K"}, {50,"H"},{50,"S"}, {52,"H"},{52,"K"}, {54,"H"},{54,"K"},{54,"S"}, {56,"H"},{56,"K"}, {58,"H"},{58,"S"}, {60,"H"},{60,"K"}, {62,"H"},{62,"K"},{62,"S"},
        {64,"H"},{64,"K"}, {66,"H"},{66,"S"}, {68,"H"},{68,"K"}, {70,"H"},{70,"K"},{70,"S"}, {72,"H"},{72,"K"}, {74,"H"},{74,"S"}, {76,"H"},{76,"K"}, {78,"H"},{78,"K"},{78,"S"}, {80,"H"},{80,"K"}, {82,"H"},{82,"S"}, {84,"H"},{84,"K"}, {86,"H"},{86,"K"},{86,"S"}, {88,"H"},{88,"K"}, {90,"H"},{90,"S"},{91,"S"}, {92,"H"},{92,"K"},{92,"S"}, {94,"H"},{94,"K"},{94,"S"},
        {96,"H"},{96,"K"}, {98,"H"},{98,"S"}, {100,"H"},{100,"K"}, {102,"H"},{102,"K"},{102,"S"}, {104,"H"},{104,"K"}, {106,"H"},{106,"S"}, {108,"H"},{108,"K"}, {110,"H"},{110,"K"},{110,"S"}, {112,"H"},{112,"K"}, {114,"H"},{114,"S"}, {116,"H"},{116,"K"}, {118,"H"},{118,"K"},{118,"S"}, {120,"H"},{120,"K"}, {122,"H"},{122,"S"}, {124,"H"},{124,"K"}, {126,"H"},{126,"K"},{126,"S"},
        {128,"H"},{128,"K"}, {130,"H"},{130,"S"}, {132,"H"},{132,"K"}, {134,"H"},{134,"K"},{134,"S"}, {136,"H"},{136,"K"}, {138,"H"},{138,"S"}, {140,"H"},{140,"K"}, {142,"H"},{142,"K"},{142,"S"}, {144,"H"},{144,"K"}, {146,"H"},{146,"S"}, {148,"H"},{148,"K"}, {150,"H"},{150,"K"},{150,"S"}, {152,"H"},{152,"K"}, {154,"H"},{154,"S"},{155,"S"}, {156,"H"},{156,"K"},{156,"S"}, {158,"H"},{158,"K"},{158,"S"},
        {160,"H"},{160,"K"}, {162,"H"},{162,"S"}, {164,"H"},{164,"K"}, {166,"H"},{166,"K"},{166,"S"}, {168,"H"},{168,"K"}, {170,"H"},{170,"S"}, {172,"H"},{172,"K"}, {174,"H"},{174,"K"},{174,"S"}, {176,"H"},{176,"K"}, {178,"H"},{178,"S"}, {180,"H"},{180,"K"}, {182,"H"},{182,"K"},{182,"S"}, {184,"H"},{184,"K"}, {186,"H"},{186,"S"}, {188,"H"},{188,"K"}, {190,"H"},{190,"K"},{190,"S"},
        {192,"H"},{192,"K"}, {194,"H"},{194,"S"}, {196,"H"},{196,"K"}, {198,"H"},{198,"K"},{198,"S"}, {200,"H"},{200,"K"}, {202,"H"},{202,"S"}, {204,"H"},{204,"K"}, {206,"H"},{206,"K"},{206,"S"}, {208,"H"},{208,"K"}, {210,"H"},{210,"S"}, {212,"H"},{212,"K"}, {214,"H"},{214,"K"},{214,"S"}, {216,"H"},{216,"K"}, {218,"H"},{218,"S"},{219,"S"}, {220,"H"},{220,"K"},{220,"S"}, {222,"H"},{222,"K"},{222,"S"},
        {224,"H"},{224,"K"}, {226,"H"},{226,"S"}, {228,"H"},{228,"K"}, {230,"H"},{230,"K"},{230,"S"}, {232,"H"},{232,"K"}, {234,"H"},{234,"S"}, {236,"H"},{236,"K"}, {238,"H"},{238,"K"},{238,"S"}, {240,"H"},{240,"K"}, {242,"H"},{242,"S"}, {244,"H"},{244,"K"}, {246,"H"},{246,"K"},{246,"S"}, {248,"H"},{248,"K"}, {250,"H"},{250,"S"}, {252,"H"},{252,"K"}, {254,"H"},{254,"K"},{254,"S"},
        {256,"H"},{256,"K"}, {258,"H"},{258,"S"}, {260,"H"},{260,"K"}, {262,"H"},{262,"K"},{262,"S"}, {264,"H"},{264,"K"}, {266,"H"},{266,"S"}, {268,"H"},{268,"K"}, {270,"H"},{270,"K"},{270,"S"}, {272,"H"},{272,"K"}, {274,"H"},{274,"S"}, {276,"H"},{276,"K"}, {278,"H"},{278,"K"},{278,"S"}, {280,"H"},{280,"K"}, {282,"H"},{282,"S"},{283,"S"}, {284,"H"},{284,"K"},{284,"S"}, {286,"H"},{286,"K"},{286,"S"},
        {288,"H"},{288,"K"}, {290,"H"},{290,"S"}, {292,"H"},{292,"K"}, {294,"H"},{294,"K"},{294,"S"}, {296,"H"},{296,"K"}, {298,"H"},{298,"S"}, {300,"H"},{300,"K"}, {302,"H"},{302,"K"},{302,"S"}, {304,"H"},{304,"K"}, {306,"H"},{306,"S"}, {308,"H"},{308,"K"}, {310,"H"},{310,"K"},{310,"S"}, {312,"H"},{312,"K"}, {314,"H"},{314,"S"}, {316,"H"},{316,"K"}, {318,"H"},{318,"K"},{318,"S"},
        {320,"H"},{320,"K"}, {322,"H"},{322,"S"}, {324,"H"},{324,"K"}, {326,"H"},{326,"K"},{326,"S"}, {328,"H"},{328,"K"}, {330,"H"},{330,"S"}, {332,"H"},{332,"K"}, {334,"H"},{334,"K"},{334,"S"}, {336,"H"},{336,"K"}, {338,"H"},{338,"S"}, {340,"H"},{340,"K"}, {342,"H"},{342,"K"},{342,"S"}, {344,"H"},{344,"K"}, {346,"H"},{346,"S"},{347,"S"}, {348,"H"},{348,"K"},{348,"S"}, {350,"H"},{350,"K"},{350,"S"},
        {352,"H"},{352,"K"}, {354,"H"},{354,"S"}, {356,"H"},{356,"K"}, {358,"H"},{358,"K"},{358,"S"}, {360,"H"},{360,"K"}, {362,"H"},{362,"S"}, {364,"H"},{364,"K"}, {366,"H"},{366,"K"},{366,"S"}, {368,"H"},{368,"K"}, {370,"H"},{370,"S"}, {372,"H"},{372,"K"}, {374,"H"},{374,"K"},{374,"S"}, {376,"H"},{376,"K"}, {378,"H"},{378,"S"}, {380,"H"},{380,"K"}, {382,"H"},{382,"K"},{382,"S"},
        {384,"H"},{384,"K"}, {386,"H"},{386,"S"}, {388,"H"},{388,"K"}, {390,"H"},{390,"K"},{390,"S"}, {392,"H"},{392,"K"}, {394,"H"},{394,"S"}, {396,"H"},{396,"K"}, {398,"H"},{398,"K"},{398,"S"}, {400,"H"},{400,"K"}, {402,"H"},{402,"S"}, {404,"H"},{404,"K"}, {406,"H"},{406,"K"},{406,"S"}, {408,"H"},{408,"K"}, {410,"H"},{410,"S"},{411,"S"}, {412,"H"},{412,"K"},{412,"S"}, {414,"H"},{414,"K"},{414,"S"},
        {416,"H"},{416,"K"}, {418,"H"},{418,"S"}, {420,"H"},{420,"K"}, {422,"H"},{422,"K"},{422,"S"}, {424,"H"},{424,"K"}, {426,"H"},{426,"S"}, {428,"H"},{428,"K"}, {430,"H"},{430,"K"},{430,"S"}, {432,"H"},{432,"K"}, {434,"H"},{434,"S"}, {436,"H"},{436,"K"}, {438,"H"},{438,"K"},{438,"S"}, {440,"H"},{440,"K"}, {442,"H"},{442,"S"}, {444,"H"},{444,"K"}, {446,"H"},{446,"K"},{446,"S"},
        {448,"H"},{448,"K"}, {450,"H"},{450,"S"}, {452,"H"},{452,"K"}, {454,"H"},{454,"K"},{454,"S"}, {456,"H"},{456,"K"}, {458,"H"},{458,"S"}, {460,"H"},{460,"K"}, {462,"H"},{462,"K"},{462,"S"}, {464,"H"},{464,"K"}, {466,"H"},{466,"S"}, {468,"H"},{468,"K"}, {470,"H"},{470,"K"},{470,"S"}, {472,"H"},{472,"K"}, {474,"H"},{474,"S"},{475,"S"}, {476,"H"},{476,"K"},{476,"S"}, {478,"H"},{478,"K"},{478,"S"},
        {480,"H"},{480,"K"}, {482,"H"},{482,"S"}, {484,"H"},{484,"K"}, {486,"H"},{486,"K"},{486,"S"}, {488,"H"},{488,"K"}, {490,"H"},{490,"S"}, {492,"H"},{492,"K"}, {494,"H"},{494,"K"},{494,"S"}, {496,"H"},{496,"K"}, {498,"H"},{498,"S"}, {500,"H"},{500,"K"}, {502,"H"},{502,"K"},{502,"S"}, {504,"H"},{504,"K"}, {506,"H"},{506,"S"}, {508,"H"},{508,"K"}, {510,"H"},{510,"K"},{510,"S"},
        {512,"H"},{512,"K"}, {514,"H"},{514,"S"}, {516,"H"},{516,"K"}, {518,"H"},{518,"K"},{518,"S"}, {520,"H"},{520,"K"}, {522,"H"},{522,"S"}, {524,"H"},{524,"K"}, {526,"H"},{526,"K"},{526,"S"}, {528,"H"},{528,"K"}, {530,"H"},{530,"S"}, {532,"H"},{532,"K"}, {534,"H"},{534,"K"},{534,"S"}, {536,"H"},{536,"K"}, {538,"H"},{538,"S"},{539,"S"}, {540,"H"},{540,"K"},{540,"S"}, {542,"H"},{542,"K"},{542,"S"}
    };

    /**
     * The last bass and drum entries sit at 206 and 204, so this length leaves no trailing
     * silence.
     */
    private static final int KALINKA_BEATS = 207;
    private static final Object[][] KAL_MELODY = parsePitched("0:D5 2:D5 4:C5 6:C5 8:C5 10:C5 12:A4 14:C5 16:A#4 18:A4 19:G4 20:F4 22:F4 24:C4 26:C4 28:A4 30:C5 32:G4 34:A4 36:F4 38:F4 40:C4 42:C4 44:D4 46:D4 48:D4 50:E4 52:G4 54:F4 56:E4 58:D4 60:C4 62:C4 64:C4 66:C4 68:C4 70:C4 72:C5 74:C5 76:A4 78:C5 80:A#4 82:A4 83:G4 84:F4 86:F4 88:C4 90:C4 92:A4 94:C5 96:G4 98:A4 100:F4 102:F4 104:C4 106:C4 108:D4 110:D4 112:D4 114:E4 116:G4 118:F4 120:E4 122:D4 124:C5 126:C5 128:A#4 130:A#4 132:A4 134:A4 136:A4 138:A4 140:A4 142:A4 144:A4 146:A4 148:G4 150:G4 152:E4 154:F4 156:G4 158:G4 160:E4 162:F4 164:G4 166:G4 168:F4 170:E4 172:D4 174:D4 176:A4 178:A4 180:G4 182:G4 183:F4 184:E4 186:F4 188:G4 190:G4 192:E4 194:F4 196:G4 198:G4 200:F4 202:E4 204:D4");
    private static final Object[][] KAL_HARMONY = parsePitched("132:E4 134:E4 136:E4 138:E4 140:E4 142:E4 144:E4 146:E4 148:E4 150:E4 152:C#4 154:D4 156:E4 158:E4 160:C#4 162:D4 164:E4 166:E4 168:D4 170:C#4 172:D4 174:D4 176:F4 178:F4 180:E4 182:E4 183:D4 184:C#4 186:D4 188:E4 190:E4 192:C#4 194:D4 196:E4 198:E4 200:D4 202:C#4 204:D4");
    private static final Object[][] KAL_BASS = parsePitched("12:F4 14:C4 15:C4 16:C4 18:C4 19:C4 20:F4 22:C4 23:C4 24:C4 26:C4 27:C4 28:F4 30:C4 31:C4 32:C4 34:C4 35:C4 36:F4 38:F4 39:F4 40:A3 42:A3 43:A3 44:A#3 46:A#3 47:A#3 48:A#3 50:A#3 51:A#3 52:G3 54:G3 55:G3 56:G3 58:G3 59:G3 60:C4 62:C4 64:C4 66:C4 68:C4 70:C4 71:C4 72:C4 74:C4 76:F4 78:C4 79:C4 80:C4 82:C4 83:C4 84:F4 86:C4 87:C4 88:C4 90:C4 91:C4 92:F4 94:C4 95:C4 96:C4 98:C4 99:C4 100:F4 102:F4 103:F4 104:A3 106:A3 107:A3 108:A#3 110:A#3 111:A#3 112:A#3 114:A#3 115:A#3 116:G3 118:G3 119:G3 120:G3 122:G3 123:G3 124:C4 126:C4 127:C4 128:G3 130:G3 131:G3 132:A3 134:A3 136:A3 138:A3 140:A3 142:A3 144:A3 146:A3 148:A3 150:A3 151:A3 152:A3 154:A3 155:A3 156:A3 158:A3 159:A3 160:A3 162:A3 163:A3 164:A3 166:E4 167:E4 168:E4 170:E4 171:E4 172:D4 174:D4 175:D4 176:D4 178:D4 179:D4 180:A3 182:A3 183:A3 184:A3 186:A3 187:A3 188:A3 190:A3 191:A3 192:A3 194:A3 195:A3 196:A3 198:A3 199:A3 200:E4 202:A3 203:A3 204:D4 206:D4");
    private static final Object[][] KAL_BRASS = parsePitched("12:A4 12:F4 15:A4 15:F4 18:A4 18:F4 21:A4 21:F4 24:A4 24:F4 26:A4 26:F4 28:A4 28:F4 31:A4 31:F4 34:A4 34:F4 37:A4 37:F4 40:A4 40:C5 42:A4 42:C5 44:A#4 44:F4 47:A#4 47:F4 50:A#4 50:F4 53:A#4 53:G4 56:A#4 56:G4 58:A#4 58:G4 60:C5 60:G4 63:C5 63:G4 66:C5 66:G4 68:C5 68:G4 70:C5 70:G4 72:C5 72:G4 74:G4 76:A4 76:F4 79:A4 79:F4 82:A4 82:F4 85:A4 85:F4 88:A4 88:F4 90:A4 90:F4 92:A4 92:F4 95:A4 95:F4 98:A4 98:F4 101:A4 101:F4 104:A4 104:C5 106:A4 106:C5 108:A#4 108:F4 111:A#4 111:F4 114:A#4 114:F4 117:A#4 117:G4 120:A#4 120:G4 122:A#4 122:G4 124:C5 124:G4 127:C5 127:G4 130:C5 130:G4 132:A4 132:E4 134:A4 134:E4 136:A4 136:E4 138:A4 138:E4 140:A4 140:E4 142:A4 142:E4 144:A4 144:E4 148:A4 150:A4 152:C5 153:A4 155:A4 157:C#5 159:A4 160:C5 162:A4 164:A4 166:A4 168:C5 169:A4 171:A4 173:F#5 175:D5 176:F5 178:D5 180:A4 182:A4 184:C5 185:A4 187:A4 189:C#5 191:A4 192:C5 194:A4 196:A4 198:A4 200:C5 201:A4 203:A4 204:D5");
    private static final Object[][] KAL_DRUMS = parseDrums("12:H 12:K 13:H 14:H 14:S 16:H 16:K 16:S 17:H 18:H 18:S 19:S 20:H 20:K 21:H 21:S 22:H 22:S 24:H 24:K 24:S 25:H 26:H 26:S 28:H 28:K 29:H 30:H 30:S 32:H 32:K 32:S 33:H 34:H 34:S 35:S 36:H 36:K 37:H 37:S 38:H 38:S 40:H 40:K 40:S 41:H 42:H 42:K 42:S 44:H 44:K 45:H 46:H 46:S 48:H 48:K 48:S 49:H 50:H 50:S 51:S 52:H 52:K 53:H 53:S 54:H 54:S 56:H 56:K 56:S 57:H 58:H 58:S 60:H 60:K 61:H 62:H 62:S 64:H 64:K 64:S 65:H 66:H 66:S 67:S 68:H 68:K 68:S 69:H 69:S 70:H 70:K 71:K 72:H 72:K 72:S 73:H 74:H 74:K 74:S 75:S 76:H 76:K 77:H 78:H 78:S 80:H 80:K 80:S 81:H 82:H 82:S 83:S 84:H 84:K 85:H 85:S 86:H 86:S 88:H 88:K 88:S 89:H 90:H 90:S 92:H 92:K 93:H 94:H 94:S 96:H 96:K 96:S 97:H 98:H 98:S 99:S 100:H 100:K 101:H 101:S 102:H 102:S 104:H 104:K 104:S 105:H 106:H 106:K 106:S 108:H 108:K 109:H 110:H 110:S 112:H 112:K 112:S 113:H 114:H 114:S 115:S 116:H 116:K 117:H 117:S 118:H 118:S 120:H 120:K 120:S 121:H 122:H 122:S 124:H 124:K 125:H 126:H 126:S 128:H 128:K 128:S 129:H 130:H 130:K 130:S 131:K 131:S 132:H 132:K 132:S 144:S 146:S 147:S 148:H 148:K 149:H 150:H 150:S 152:H 152:K 152:S 153:H 154:H 154:S 155:S 156:H 156:K 157:H 157:S 158:H 158:S 160:H 160:K 160:S 161:H 162:H 162:S 164:H 164:K 165:H 166:H 166:S 168:H 168:K 168:S 169:H 170:H 170:S 171:S 172:H 172:K 173:H 173:S 174:H 174:S 176:H 176:K 176:S 177:H 178:H 178:K 178:S 180:H 180:K 181:H 182:H 182:S 184:H 184:K 184:S 185:H 186:H 186:S 187:S 188:H 188:K 189:H 189:S 190:H 190:S 192:H 192:K 192:S 193:H 194:H 194:S 196:H 196:K 197:H 198:H 198:S 200:H 200:K 200:S 201:H 202:H 202:K 202:S 203:K 203:S 204:H 204:K 204:S");

    /**
     * Indexed by track id, in the order of the adds below. This order must match SONG_NAMES. The
     * built songs are shared by every Bgm instance, while each instance keeps its own position.
     */
    private static final List<List<List<Hit>>> SONGS = new ArrayList<>();

    static {

        SONGS.add(buildKorobeiniki());
        SONGS.add(buildTroika());
        SONGS.add(buildKalinka());
    }

    /**
     * One sound to play on a beat. Pitch is stored before the master-mode multiplier and clamp are
     * applied, so the same shared Hit serves both modes.
     */
    private record Hit(Sound instrument, float pitch, float volume) {}

    /**
     * Parses space-separated "beat:NOTE" tokens into {beat, 1, note}, the same shape as the
     * hand-written TRO_ arrays. The middle 1 is carried along but never read by putPitched. A
     * token without a colon, a non-numeric beat or a doubled space throws, and because this runs
     * during static initialization the class then fails to load.
     */
    private static Object[][] parsePitched(String s) {
        String[] tok = s.split(" ");
        Object[][] out = new Object[tok.length][];
        for (int i = 0; i < tok.length; i++) {
            int colon = tok[i].indexOf(':');
            // The note name is kept as a string and is only turned into a pitch later, in
            // putPitched.
            out[i] = new Object[]{Integer.parseInt(tok[i].substring(0, colon)), 1, tok[i].substring(colon + 1)};
        }
        return out;
    }

    /**
     * Parses space-separated "beat:KIND" tokens into {beat, kind}. The same input rules as
     * parsePitched apply, and a failure here also aborts class loading.
     */
    private static Object[][] parseDrums(String s) {
        String[] tok = s.split(" ");
        Object[][] out = new Object[tok.length][];
        for (int i = 0; i < tok.length; i++) {
            int colon = tok[i].indexOf(':');
            out[i] = new Object[]{Integer.parseInt(tok[i].substring(0, colon)), tok[i].substring(colon + 1)};
        }
        return out;
    }

    /**
     * One empty hit list per beat, so a silent beat is an empty list rather than a missing entry.
     * The beat count passed in sets the loop length, including any trailing silence.
     */
    private static List<List<Hit>> blank(int beats) {
        List<List<Hit>> list = new ArrayList<>();
        for (int i = 0; i < beats; i++) list.add(new ArrayList<>());
        return list;
    }

    /**
     * Adds one Hit per entry at its beat, and entries sharing a beat stack into a chord. If
     * trebleLayer is non-null, a second Hit with the same pitch is added on that instrument at
     * trebleVolume; trebleVolume is ignored when trebleLayer is null.
     */
    private static void putPitched(List<List<Hit>> song, Object[][] data, Sound sound, float volume,
                                   Sound trebleLayer, float trebleVolume) {
        for (Object[] e : data) {
            int beat = (Integer) e[0];
            String n = (String) e[2];
            // Beats outside 0..song length - 1 are dropped without notice. Shortening a *_BEATS
            // constant silently cuts the tail of every part instead of failing.
            if (beat < 0 || beat >= song.size()) continue;
            song.get(beat).add(new Hit(sound, notePitch(n), volume));
            if (trebleLayer != null) song.get(beat).add(new Hit(trebleLayer, notePitch(n), trebleVolume));
        }
    }

    private static List<List<Hit>> buildKorobeiniki() {
        List<List<Hit>> song = blank(KOROBEINIKI_BEATS);
        // The melody is doubled on bell at 0.20 volume under the harp at full volume; the other
        // parts have no treble layer.
        putPitched(song, KOR_MELODY, Sound.BLOCK_NOTE_BLOCK_HARP, 1.0f, Sound.BLOCK_NOTE_BLOCK_BELL, 0.20f);
        putPitched(song, KOR_HARMONY, Sound.BLOCK_NOTE_BLOCK_GUITAR, 0.30f, null, 0f);
        putPitched(song, KOR_BASS, Sound.BLOCK_NOTE_BLOCK_BASS, 0.50f, null, 0f);
        for (Object[] e : KOR_DRUMS) {
            int beat = (Integer) e[0];
            String kind = (String) e[1];
            if (beat < 0 || beat >= song.size()) continue;
            // "K" and "S" select a drum; every other kind, not only "H", falls through to the hat
            // sound. A misspelled kind is therefore heard as a hat rather than rejected.
            switch (kind) {
                // Drum hits always use pitch 1.0 and fixed volumes: kick 0.30, snare 0.22, hat
                // 0.12.
                case "K" -> song.get(beat).add(new Hit(Sound.BLOCK_NOTE_BLOCK_BASEDRUM, 1.0f, 0.30f));
                case "S" -> song.get(beat).add(new Hit(Sound.BLOCK_NOTE_BLOCK_SNARE, 1.0f, 0.22f));
                default -> song.get(beat).add(new Hit(Sound.BLOCK_NOTE_BLOCK_HAT, 1.0f, 0.12f));
            }
        }
        return song;
    }

    private static List<List<Hit>> buildTroika() {
        List<List<Hit>> song = blank(TROIKA_BEATS);
        putPitched(song, TRO_MELODY, Sound.BLOCK_NOTE_BLOCK_HARP, 1.0f, Sound.BLOCK_NOTE_BLOCK_BELL, 0.20f);
        putPitched(song, TRO_HARMONY, Sound.BLOCK_NOTE_BLOCK_GUITAR, 0.32f, null, 0f);
        putPitched(song, TRO_BASS, Sound.BLOCK_NOTE_BLOCK_BASS, 0.45f, null, 0f);
        for (Object[] e : TRO_DRUMS) {
            int beat = (Integer) e[0];
            String kind = (String) e[1];
            if (beat < 0 || beat >= song.size()) continue;
            switch (kind) {
                case "K" -> song.get(beat).add(new Hit(Sound.BLOCK_NOTE_BLOCK_BASEDRUM, 1.0f, 0.30f));
                case "S" -> song.get(beat).add(new Hit(Sound.BLOCK_NOTE_BLOCK_SNARE, 1.0f, 0.22f));
                default -> song.get(beat).add(new Hit(Sound.BLOCK_NOTE_BLOCK_HAT, 1.0f, 0.12f));
            }
        }
        return song;
    }

    private static List<List<Hit>> buildKalinka() {
        List<List<Hit>> song = blank(KALINKA_BEATS);
        putPitched(song, KAL_MELODY, Sound.BLOCK_NOTE_BLOCK_HARP, 1.0f, Sound.BLOCK_NOTE_BLOCK_BELL, 0.20f);
        putPitched(song, KAL_HARMONY, Sound.BLOCK_NOTE_BLOCK_GUITAR, 0.30f, null, 0f);
        putPitched(song, KAL_BASS, Sound.BLOCK_NOTE_BLOCK_BASS, 0.50f, null, 0f);
        // Only Kalinka has this fourth pitched part, using the bit sound.
        putPitched(song, KAL_BRASS, Sound.BLOCK_NOTE_BLOCK_BIT, 0.30f, null, 0f);
        for (Object[] e : KAL_DRUMS) {
            int beat = (Integer) e[0];
            String kind = (String) e[1];
            if (beat < 0 || beat >= song.size()) continue;
            switch (kind) {
                case "K" -> song.get(beat).add(new Hit(Sound.BLOCK_NOTE_BLOCK_BASEDRUM, 1.0f, 0.30f));
                case "S" -> song.get(beat).add(new Hit(Sound.BLOCK_NOTE_BLOCK_SNARE, 1.0f, 0.22f));
                default -> song.get(beat).add(new Hit(Sound.BLOCK_NOTE_BLOCK_HAT, 1.0f, 0.12f));
            }
        }
        return song;
    }

    /**
     * The same as SONGS.size(), so valid track ids are 0 to songCount() - 1.
     */
    public static int songCount() { return SONGS.size(); }
    /**
     * Entry i names SONGS entry i, so both lists must keep the same order and length.
     */
    public static final String[] SONG_NAMES = {"KOROBEINIKI", "TROIKA", "KALINKA"};

    private int trackId = 0;
    private int beatIndex = 0;
    private boolean enabled = true;
    private boolean masterMode = false;

    /**
     * Disabling only stops step from playing. beatIndex is left as is, so re-enabling resumes
     * where playback stopped.
     */
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public boolean isEnabled() { return enabled; }
    /**
     * The flag takes effect on the next step call without rewinding the song.
     */
    public void setMasterMode(boolean masterMode) { this.masterMode = masterMode; }

    public void setTrack(int trackId) {
        // Out-of-range ids are ignored and the current track keeps playing. Selecting the track
        // that is already playing does not rewind it; only a real change restarts at beat 0.
        if (trackId < 0 || trackId >= SONGS.size() || trackId == this.trackId) return;
        this.trackId = trackId;
        this.beatIndex = 0;
    }

    public int getTrack() { return trackId; }

    /**
     * Rewinds the current track without changing which track is selected.
     */
    public void reset() { beatIndex = 0; }

    /**
     * Plays one beat per call, or two in master mode, then advances and loops back to 0 at the end
     * of the song. A null player or a disabled player does not advance the position.
     */
    public void step(Player player) {
        if (!enabled || player == null) return;
        List<List<Hit>> song = SONGS.get(trackId);
        // The built songs always have at least 207 beats. This check only matters if a beat count
        // were ever set to 0, in which case get(beatIndex) would throw.
        if (song.isEmpty()) return;
        // Master mode raises every note by a factor of 1.06, close to one semitone (2^(1/12) ≈
        // 1.0595). It also plays two beats per call, so the song runs at double speed.
        float pitchMul = masterMode ? 1.06f : 1.0f;
        int beatSteps = masterMode ? 2 : 1;
        for (int s = 0; s < beatSteps; s++) {
            for (Hit h : song.get(beatIndex)) {
                // Pitch is clamped to the 0.5..2.0 range covered by the PITCH table. In master
                // mode the top notes collapse: F5 is 2^(11/12) ≈ 1.888, times 1.06 ≈ 2.001, so it
                // clamps to 2.0. F#5 (2.0 × 1.06 = 2.12) clamps to the same 2.0, and the two
                // become indistinguishable.
                float pitch = Math.max(0.5f, Math.min(2.0f, h.pitch() * pitchMul));
                // Bukkit's Player.playSound is heard only by this player, at their current
                // position. Every hit on a beat is sent in the same call, so chords and layers
                // start together.
                player.playSound(player.getLocation(), h.instrument(), h.volume(), pitch);
            }
            beatIndex++;
            // Wrapping is checked after every sub-step, not once per call. A song with an odd
            // length such as Kalinka's 207 therefore cannot index past its end in master mode:
            // from beat 206 the call plays 206, wraps, then plays 0.
            if (beatIndex >= song.size()) beatIndex = 0;
        }
    }
}
