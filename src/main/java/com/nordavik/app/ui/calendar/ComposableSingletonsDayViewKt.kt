/*
 * Keeps one shared composable wrapper for each of 141 pieces of DayView content, so callers read a
 * ready field instead of building a new lambda object on each composition. Every field hands a
 * block's INSTANCE to composableLambdaInstance with its own Int key and tracking turned off. It
 * then narrows the returned wrapper to the function shape its caller expects. The shapes differ
 * only by receiver: lazy list item content, row content, column content, or content with no
 * receiver. No field reads another, and all are built together the first time the object is
 * touched, after which every read returns the same wrapper.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Shared composable lambda singletons for DayView, each wrapping its generated lambda class under a fixed key.
@Suppress("UNCHECKED_CAST", "unused")
internal object `ComposableSingletons$DayViewKt` {

    /**
     * The LazyItemScope receiver means this runs as the content of a lazy list item, and the Int
     * after the Composer is the change-flags argument every composable takes. When invoked, the
     * wrapper opens a restart group under key 1957602292. Changing that key makes Compose see
     * different content at that spot and discard whatever was remembered inside the old group.
     */
    internal val lambda_1: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(1957602292, false, `ComposableSingletons$DayViewKt$1`.INSTANCE) as Function3<LazyItemScope, Composer, Int, Unit>

    /**
     * Block suffixes do not follow field numbers: lambda_2 wraps $54 and lambda_3 wraps $65, while
     * lambda_100 wraps $3. Across the object, each suffix from $1 to $141 is wrapped by exactly
     * one field, so find a field's block by the name in its initializer, never by counting fields.
     */
    internal val lambda_2: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(561016555, false, `ComposableSingletons$DayViewKt$54`.INSTANCE) as Function3<LazyItemScope, Composer, Int, Unit>

    /**
     * The false argument turns tracking off, so the wrapper records no calling scopes and could
     * not invalidate them if its block were swapped. Because the field is a val set once, its
     * block is never swapped.
     */
    internal val lambda_3: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(1163759678, false, `ComposableSingletons$DayViewKt$65`.INSTANCE) as Function3<LazyItemScope, Composer, Int, Unit>

    /**
     * The cast is unchecked because generic arguments are erased: at runtime only the Function3
     * interface is tested, not LazyItemScope or Composer. A block that expects some other receiver
     * would therefore fail with ClassCastException only when invoked, not when this object loads.
     */
    internal val lambda_4: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(1158471413, false, `ComposableSingletons$DayViewKt$76`.INSTANCE) as Function3<LazyItemScope, Composer, Int, Unit>

    /**
     * Any Int is accepted as a key, so a negative one such as -1970897162 works exactly like a
     * positive one.
     */
    internal val lambda_5: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(-1970897162, false, `ComposableSingletons$DayViewKt$87`.INSTANCE) as Function3<LazyItemScope, Composer, Int, Unit>

    /**
     * With tracking off, the wrapper keeps no list of callers, so this single instance can serve
     * many list items at the same time without per-item bookkeeping.
     */
    internal val lambda_6: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(-805298441, false, `ComposableSingletons$DayViewKt$98`.INSTANCE) as Function3<LazyItemScope, Composer, Int, Unit>

    /**
     * Each read of lambda_7 returns the same object. When it is passed as a parameter, the callee
     * sees an equal value on every recomposition, so this argument alone never makes it recompose.
     */
    internal val lambda_7: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(360300280, false, `ComposableSingletons$DayViewKt$109`.INSTANCE) as Function3<LazyItemScope, Composer, Int, Unit>

    /**
     * Fields are set during class initialisation of the object, which runs once under the
     * class-init lock, so threads reading lambda_8 at the same moment both get the fully built
     * wrapper.
     */
    internal val lambda_8: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(1525899001, false, `ComposableSingletons$DayViewKt$120`.INSTANCE) as Function3<LazyItemScope, Composer, Int, Unit>

    /**
     * Last of the nine LazyItemScope fields, lambda_1 to lambda_9; no field further down takes
     * that receiver.
     */
    internal val lambda_9: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(-1603469574, false, `ComposableSingletons$DayViewKt$131`.INSTANCE) as Function3<LazyItemScope, Composer, Int, Unit>

    /**
     * This is the first field with a RowScope receiver, so its block runs inside a row layout and
     * may use RowScope modifiers such as weight. Row fields are spread through the rest of the
     * object rather than grouped together.
     */
    internal val lambda_10: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1944263611, false, `ComposableSingletons$DayViewKt$2`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    /**
     * Wraps $13, which is why lambda_110 further down jumps from $12 straight to $14.
     */
    internal val lambda_11: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(595760819, false, `ComposableSingletons$DayViewKt$13`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    /**
     * Wraps $24, the suffix skipped between lambda_119 on $23 and lambda_120 on $25.
     */
    internal val lambda_12: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(229583404, false, `ComposableSingletons$DayViewKt$24`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_13: Function2<Composer, Int, Unit> = composableLambdaInstance(-1179160187, false, `ComposableSingletons$DayViewKt$35`.INSTANCE) as Function2<Composer, Int, Unit>

    /**
     * The block is the shared INSTANCE of its class rather than a fresh object, so both the
     * wrapper and the code it runs are created once and reused by every caller.
     */
    internal val lambda_14: Function2<Composer, Int, Unit> = composableLambdaInstance(170923048, false, `ComposableSingletons$DayViewKt$46`.INSTANCE) as Function2<Composer, Int, Unit>

    /**
     * First of the three ColumnScope fields, lambda_15 to lambda_17. Their blocks run with a
     * column receiver and may use ColumnScope modifiers, which a row would not provide.
     */
    internal val lambda_15: Function3<ColumnScope, Composer, Int, Unit> = composableLambdaInstance(-157138502, false, `ComposableSingletons$DayViewKt$49`.INSTANCE) as Function3<ColumnScope, Composer, Int, Unit>

    internal val lambda_16: Function3<ColumnScope, Composer, Int, Unit> = composableLambdaInstance(1048869603, false, `ComposableSingletons$DayViewKt$50`.INSTANCE) as Function3<ColumnScope, Composer, Int, Unit>

    /**
     * Wraps $51; fields lambda_15 to lambda_19 take $49 to $53 in order, one of the runs where
     * suffixes rise by one.
     */
    internal val lambda_17: Function3<ColumnScope, Composer, Int, Unit> = composableLambdaInstance(597395074, false, `ComposableSingletons$DayViewKt$51`.INSTANCE) as Function3<ColumnScope, Composer, Int, Unit>

    /**
     * Back to a RowScope receiver after the column fields. A field's receiver must be the scope
     * its caller's layout supplies, because the caller's content parameter checks the declared
     * type at compile time.
     */
    internal val lambda_18: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-1334756366, false, `ComposableSingletons$DayViewKt$52`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_19: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1126719782, false, `ComposableSingletons$DayViewKt$53`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    /**
     * lambda_20 wraps $55 and skips $54, because lambda_2 already wraps it.
     */
    internal val lambda_20: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1650713512, false, `ComposableSingletons$DayViewKt$55`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    /**
     * The explicit Function2 type means readers get the function shape rather than the wrapper's
     * own type and can pass it straight to a content parameter.
     */
    internal val lambda_21: Function2<Composer, Int, Unit> = composableLambdaInstance(653768301, false, `ComposableSingletons$DayViewKt$56`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_22: Function2<Composer, Int, Unit> = composableLambdaInstance(422928861, false, `ComposableSingletons$DayViewKt$57`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_23: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-258646031, false, `ComposableSingletons$DayViewKt$58`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_24: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-770629969, false, `ComposableSingletons$DayViewKt$59`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    /**
     * If the class behind any INSTANCE failed to initialise, the whole object would fail to load.
     * Every field, not only this one, would then be unreadable for the rest of the run.
     */
    internal val lambda_25: Function2<Composer, Int, Unit> = composableLambdaInstance(-1690616054, false, `ComposableSingletons$DayViewKt$60`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_26: Function2<Composer, Int, Unit> = composableLambdaInstance(317667738, false, `ComposableSingletons$DayViewKt$61`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_27: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(2010140079, false, `ComposableSingletons$DayViewKt$62`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_28: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1756452845, false, `ComposableSingletons$DayViewKt$63`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_29: Function2<Composer, Int, Unit> = composableLambdaInstance(601396488, false, `ComposableSingletons$DayViewKt$64`.INSTANCE) as Function2<Composer, Int, Unit>

    /**
     * lambda_30 wraps $66 because $65 belongs to lambda_3. The same skip repeats every eleven
     * suffixes, at $76, $87, $98, $109, $120 and $131, each held by one of lambda_4 to lambda_9.
     */
    internal val lambda_30: Function2<Composer, Int, Unit> = composableLambdaInstance(-506210921, false, `ComposableSingletons$DayViewKt$66`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_31: Function2<Composer, Int, Unit> = composableLambdaInstance(51317888, false, `ComposableSingletons$DayViewKt$67`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_32: Function2<Composer, Int, Unit> = composableLambdaInstance(-1284367814, false, `ComposableSingletons$DayViewKt$68`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_33: Function2<Composer, Int, Unit> = composableLambdaInstance(1307098019, false, `ComposableSingletons$DayViewKt$69`.INSTANCE) as Function2<Composer, Int, Unit>

    /**
     * Like every field here, lambda_34 is internal, so only code in the same module can read it.
     */
    internal val lambda_34: Function2<Composer, Int, Unit> = composableLambdaInstance(-433146781, false, `ComposableSingletons$DayViewKt$70`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_35: Function2<Composer, Int, Unit> = composableLambdaInstance(-1115512948, false, `ComposableSingletons$DayViewKt$71`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_36: Function2<Composer, Int, Unit> = composableLambdaInstance(2093102251, false, `ComposableSingletons$DayViewKt$72`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_37: Function2<Composer, Int, Unit> = composableLambdaInstance(-740361313, false, `ComposableSingletons$DayViewKt$73`.INSTANCE) as Function2<Composer, Int, Unit>

    /**
     * The block is invoked with the row's scope as its first argument, then the Composer, then the
     * change flags, matching Function3's parameter order.
     */
    internal val lambda_38: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-259652560, false, `ComposableSingletons$DayViewKt$74`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_39: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-513339794, false, `ComposableSingletons$DayViewKt$75`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_40: Function2<Composer, Int, Unit> = composableLambdaInstance(-1668396151, false, `ComposableSingletons$DayViewKt$77`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_41: Function2<Composer, Int, Unit> = composableLambdaInstance(1518963736, false, `ComposableSingletons$DayViewKt$78`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_42: Function2<Composer, Int, Unit> = composableLambdaInstance(2076492545, false, `ComposableSingletons$DayViewKt$79`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_43: Function2<Composer, Int, Unit> = composableLambdaInstance(-4143934, false, `ComposableSingletons$DayViewKt$80`.INSTANCE) as Function2<Composer, Int, Unit>

    /**
     * Initializers run in declaration order, but none reads another field, so inserting or
     * reordering fields does not change any wrapper that gets built.
     */
    internal val lambda_44: Function2<Composer, Int, Unit> = composableLambdaInstance(1284813344, false, `ComposableSingletons$DayViewKt$81`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_45: Function2<Composer, Int, Unit> = composableLambdaInstance(-795823135, false, `ComposableSingletons$DayViewKt$82`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_46: Function2<Composer, Int, Unit> = composableLambdaInstance(740806843, false, `ComposableSingletons$DayViewKt$83`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_47: Function2<Composer, Int, Unit> = composableLambdaInstance(-962694620, false, `ComposableSingletons$DayViewKt$84`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_48: Function2<Composer, Int, Unit> = composableLambdaInstance(493134143, false, `ComposableSingletons$DayViewKt$85`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_49: Function2<Composer, Int, Unit> = composableLambdaInstance(-1587502336, false, `ComposableSingletons$DayViewKt$86`.INSTANCE) as Function2<Composer, Int, Unit>

    /**
     * Fields from lambda_30 to lambda_99 are mostly plain content with twenty row fields mixed in.
     * The receiver shows only in each declared type, so check it before handing a field to another
     * caller.
     */
    internal val lambda_50: Function2<Composer, Int, Unit> = composableLambdaInstance(-298545058, false, `ComposableSingletons$DayViewKt$88`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_51: Function2<Composer, Int, Unit> = composableLambdaInstance(1915785759, false, `ComposableSingletons$DayViewKt$89`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_52: Function2<Composer, Int, Unit> = composableLambdaInstance(-1090224259, false, `ComposableSingletons$DayViewKt$90`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_53: Function2<Composer, Int, Unit> = composableLambdaInstance(1124106558, false, `ComposableSingletons$DayViewKt$91`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_54: Function2<Composer, Int, Unit> = composableLambdaInstance(-1405639665, false, `ComposableSingletons$DayViewKt$92`.INSTANCE) as Function2<Composer, Int, Unit>

    /**
     * Between its plain neighbours lambda_54 and lambda_56, this field needs a row receiver.
     * Passing it where plain content is expected does not compile, because Function3 and Function2
     * are distinct types.
     */
    internal val lambda_55: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-757957776, false, `ComposableSingletons$DayViewKt$93`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_56: Function2<Composer, Int, Unit> = composableLambdaInstance(-1913014133, false, `ComposableSingletons$DayViewKt$94`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_57: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-1376421120, false, `ComposableSingletons$DayViewKt$95`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_58: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1252245925, false, `ComposableSingletons$DayViewKt$96`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_59: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1520904115, false, `ComposableSingletons$DayViewKt$97`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_60: Function2<Composer, Int, Unit> = composableLambdaInstance(365847758, false, `ComposableSingletons$DayViewKt$99`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_61: Function2<Composer, Int, Unit> = composableLambdaInstance(112160524, false, `ComposableSingletons$DayViewKt$100`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_62: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1124426706, false, `ComposableSingletons$DayViewKt$101`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_63: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(39797844, false, `ComposableSingletons$DayViewKt$102`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_64: Function2<Composer, Int, Unit> = composableLambdaInstance(-1079344615, false, `ComposableSingletons$DayViewKt$103`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_65: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-1717102557, false, `ComposableSingletons$DayViewKt$104`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_66: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1438404705, false, `ComposableSingletons$DayViewKt$105`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_67: Function2<Composer, Int, Unit> = composableLambdaInstance(-725500761, false, `ComposableSingletons$DayViewKt$106`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_68: Function2<Composer, Int, Unit> = composableLambdaInstance(1468869096, false, `ComposableSingletons$DayViewKt$107`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_69: Function2<Composer, Int, Unit> = composableLambdaInstance(-848317232, false, `ComposableSingletons$DayViewKt$108`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_70: Function2<Composer, Int, Unit> = composableLambdaInstance(-887826991, false, `ComposableSingletons$DayViewKt$110`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_71: Function2<Composer, Int, Unit> = composableLambdaInstance(-1112419625, false, `ComposableSingletons$DayViewKt$111`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_72: Function2<Composer, Int, Unit> = composableLambdaInstance(1761488640, false, `ComposableSingletons$DayViewKt$112`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_73: Function2<Composer, Int, Unit> = composableLambdaInstance(-1849913851, false, `ComposableSingletons$DayViewKt$113`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_74: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1125926987, false, `ComposableSingletons$DayViewKt$114`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_75: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-1497836849, false, `ComposableSingletons$DayViewKt$115`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_76: Function2<Composer, Int, Unit> = composableLambdaInstance(-101950007, false, `ComposableSingletons$DayViewKt$116`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_77: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(881309005, false, `ComposableSingletons$DayViewKt$117`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_78: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-405675246, false, `ComposableSingletons$DayViewKt$118`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    /**
     * Reading this from a composable costs only a field read; no lambda object is allocated at the
     * call site.
     */
    internal val lambda_79: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(95428116, false, `ComposableSingletons$DayViewKt$119`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_80: Function2<Composer, Int, Unit> = composableLambdaInstance(1546903065, false, `ComposableSingletons$DayViewKt$121`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_81: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1331806534, false, `ComposableSingletons$DayViewKt$122`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_82: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-313858428, false, `ComposableSingletons$DayViewKt$123`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_83: Function2<Composer, Int, Unit> = composableLambdaInstance(1732192031, false, `ComposableSingletons$DayViewKt$124`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_84: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-937986105, false, `ComposableSingletons$DayViewKt$125`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_85: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1711316229, false, `ComposableSingletons$DayViewKt$126`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_86: Function2<Composer, Int, Unit> = composableLambdaInstance(-537600608, false, `ComposableSingletons$DayViewKt$127`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_87: Function2<Composer, Int, Unit> = composableLambdaInstance(-1869194393, false, `ComposableSingletons$DayViewKt$128`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_88: Function2<Composer, Int, Unit> = composableLambdaInstance(-1373864646, false, `ComposableSingletons$DayViewKt$129`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_89: Function2<Composer, Int, Unit> = composableLambdaInstance(1823951537, false, `ComposableSingletons$DayViewKt$130`.INSTANCE) as Function2<Composer, Int, Unit>

    /**
     * Wraps $132 because $131 went to lambda_9. From here up to lambda_99, suffixes rise by one to
     * $141, the highest in the object.
     */
    internal val lambda_90: Function2<Composer, Int, Unit> = composableLambdaInstance(86683927, false, `ComposableSingletons$DayViewKt$132`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_91: Function2<Composer, Int, Unit> = composableLambdaInstance(-1140407138, false, `ComposableSingletons$DayViewKt$133`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_92: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-171913568, false, `ComposableSingletons$DayViewKt$134`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_93: Function2<Composer, Int, Unit> = composableLambdaInstance(-66323001, false, `ComposableSingletons$DayViewKt$135`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_94: Function2<Composer, Int, Unit> = composableLambdaInstance(2094233544, false, `ComposableSingletons$DayViewKt$136`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_95: Function2<Composer, Int, Unit> = composableLambdaInstance(-40177207, false, `ComposableSingletons$DayViewKt$137`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_96: Function2<Composer, Int, Unit> = composableLambdaInstance(1256437058, false, `ComposableSingletons$DayViewKt$138`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_97: Function2<Composer, Int, Unit> = composableLambdaInstance(857724291, false, `ComposableSingletons$DayViewKt$139`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_98: Function2<Composer, Int, Unit> = composableLambdaInstance(459011524, false, `ComposableSingletons$DayViewKt$140`.INSTANCE) as Function2<Composer, Int, Unit>

    /**
     * Wraps $141, the highest suffix; the next field drops back to $3.
     */
    internal val lambda_99: Function2<Composer, Int, Unit> = composableLambdaInstance(490510443, false, `ComposableSingletons$DayViewKt$141`.INSTANCE) as Function2<Composer, Int, Unit>

    /**
     * From here the suffixes restart low: lambda_100 to lambda_105 wrap $3 to $8. The remaining
     * fields fill $9 to $48, except those already held by earlier fields.
     */
    internal val lambda_100: Function2<Composer, Int, Unit> = composableLambdaInstance(-420369300, false, `ComposableSingletons$DayViewKt$3`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_101: Function2<Composer, Int, Unit> = composableLambdaInstance(-1331249043, false, `ComposableSingletons$DayViewKt$4`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_102: Function2<Composer, Int, Unit> = composableLambdaInstance(-168584463, false, `ComposableSingletons$DayViewKt$5`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_103: Function2<Composer, Int, Unit> = composableLambdaInstance(804498598, false, `ComposableSingletons$DayViewKt$6`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_104: Function2<Composer, Int, Unit> = composableLambdaInstance(-1329912153, false, `ComposableSingletons$DayViewKt$7`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_105: Function2<Composer, Int, Unit> = composableLambdaInstance(-1869137210, false, `ComposableSingletons$DayViewKt$8`.INSTANCE) as Function2<Composer, Int, Unit>

    /**
     * First of four consecutive RowScope fields, lambda_106 to lambda_109, which wrap $9 to $12 in
     * order.
     */
    internal val lambda_106: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1746822798, false, `ComposableSingletons$DayViewKt$9`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_107: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-1722332084, false, `ComposableSingletons$DayViewKt$10`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_108: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-1854416067, false, `ComposableSingletons$DayViewKt$11`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_109: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1217353962, false, `ComposableSingletons$DayViewKt$12`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_110: Function2<Composer, Int, Unit> = composableLambdaInstance(1417215141, false, `ComposableSingletons$DayViewKt$14`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_111: Function2<Composer, Int, Unit> = composableLambdaInstance(-240252617, false, `ComposableSingletons$DayViewKt$15`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_112: Function2<Composer, Int, Unit> = composableLambdaInstance(-613422752, false, `ComposableSingletons$DayViewKt$16`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_113: Function2<Composer, Int, Unit> = composableLambdaInstance(381779634, false, `ComposableSingletons$DayViewKt$17`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_114: Function2<Composer, Int, Unit> = composableLambdaInstance(-1774347789, false, `ComposableSingletons$DayViewKt$18`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_115: Function2<Composer, Int, Unit> = composableLambdaInstance(1588450523, false, `ComposableSingletons$DayViewKt$19`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_116: Function2<Composer, Int, Unit> = composableLambdaInstance(-275766308, false, `ComposableSingletons$DayViewKt$20`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_117: Function2<Composer, Int, Unit> = composableLambdaInstance(-2139983139, false, `ComposableSingletons$DayViewKt$21`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_118: Function2<Composer, Int, Unit> = composableLambdaInstance(292006263, false, `ComposableSingletons$DayViewKt$22`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_119: Function2<Composer, Int, Unit> = composableLambdaInstance(-1911431496, false, `ComposableSingletons$DayViewKt$23`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_120: Function2<Composer, Int, Unit> = composableLambdaInstance(180098041, false, `ComposableSingletons$DayViewKt$25`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_121: Function2<Composer, Int, Unit> = composableLambdaInstance(2014947744, false, `ComposableSingletons$DayViewKt$26`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_122: Function2<Composer, Int, Unit> = composableLambdaInstance(1930138273, false, `ComposableSingletons$DayViewKt$27`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_123: Function2<Composer, Int, Unit> = composableLambdaInstance(1845328802, false, `ComposableSingletons$DayViewKt$28`.INSTANCE) as Function2<Composer, Int, Unit>

    /**
     * Row content again after fourteen plain fields, lambda_110 to lambda_123.
     */
    internal val lambda_124: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-1613861741, false, `ComposableSingletons$DayViewKt$29`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_125: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1546574656, false, `ComposableSingletons$DayViewKt$30`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_126: Function2<Composer, Int, Unit> = composableLambdaInstance(-1559062962, false, `ComposableSingletons$DayViewKt$31`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_127: Function2<Composer, Int, Unit> = composableLambdaInstance(1250610791, false, `ComposableSingletons$DayViewKt$32`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_128: Function2<Composer, Int, Unit> = composableLambdaInstance(-705536122, false, `ComposableSingletons$DayViewKt$33`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_129: Function2<Composer, Int, Unit> = composableLambdaInstance(1633284261, false, `ComposableSingletons$DayViewKt$34`.INSTANCE) as Function2<Composer, Int, Unit>

    /**
     * Wraps $36, since $35 belongs to lambda_13; lambda_130 to lambda_132 are three row fields
     * side by side.
     */
    internal val lambda_130: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(872514341, false, `ComposableSingletons$DayViewKt$36`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_131: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(193218972, false, `ComposableSingletons$DayViewKt$37`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_132: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-839845544, false, `ComposableSingletons$DayViewKt$38`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_133: Function2<Composer, Int, Unit> = composableLambdaInstance(-827305961, false, `ComposableSingletons$DayViewKt$39`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_134: Function2<Composer, Int, Unit> = composableLambdaInstance(-590383552, false, `ComposableSingletons$DayViewKt$40`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_135: Function2<Composer, Int, Unit> = composableLambdaInstance(-1761794775, false, `ComposableSingletons$DayViewKt$41`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_136: Function2<Composer, Int, Unit> = composableLambdaInstance(-666968342, false, `ComposableSingletons$DayViewKt$42`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_137: Function2<Composer, Int, Unit> = composableLambdaInstance(161626086, false, `ComposableSingletons$DayViewKt$43`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_138: Function2<Composer, Int, Unit> = composableLambdaInstance(-2146407260, false, `ComposableSingletons$DayViewKt$44`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_139: Function2<Composer, Int, Unit> = composableLambdaInstance(401542245, false, `ComposableSingletons$DayViewKt$45`.INSTANCE) as Function2<Composer, Int, Unit>

    /**
     * Wraps $47, skipping $46, which lambda_14 holds; this is the last RowScope field in the
     * object.
     */
    internal val lambda_140: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(890759590, false, `ComposableSingletons$DayViewKt$47`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    /**
     * This last field wraps $48, so every suffix from $1 to $141 now has exactly one wrapper.
     * Reading it, like reading any field, first builds all 141 wrappers if the object has not
     * loaded yet.
     */
    internal val lambda_141: Function2<Composer, Int, Unit> = composableLambdaInstance(1261379531, false, `ComposableSingletons$DayViewKt$48`.INSTANCE) as Function2<Composer, Int, Unit>
}
