#!/usr/bin/env python3
"""Builds the local food database the app ships in src/main/assets/gg_fooddb_20151123.db
(AlroRexConfiguration.FOOD_DB_NAME), read by AlroRexFoodDataBaseHelper,
FoodItemsLocalDBSearchManager and FoodItemNutritionCalculationManager.

Tables and column names follow Health Canada's Canadian Nutrient File (CNF), plus the two
columns the search shows: FOOD_GRP.FD_SUP_GRP_NME (food guide group) and FOOD_NM.FD_LABEL
("More Often" / "In Moderation" / "Less Often" / "Not Given").
Nutrient values are per 100 g (typical published values for each food);
CONV_FAC is the weight of the measure divided by 100 g.

Usage: python3 build/make_fooddb.py [output path]
"""
import os
import sqlite3
import sys

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = sys.argv[1] if len(sys.argv) > 1 else os.path.join(HERE, '..', 'src', 'main', 'assets', 'gg_fooddb_20151123.db')

# NT_ID, symbol, unit, NT_NME exactly as the app matches them
NUTRIENTS = [
    (208, 'KCAL', 'kCal', 'ENERGY(KILOCALORIES)'),
    (203, 'PROT', 'g', 'PROTEIN'),
    (204, 'FAT', 'g', 'FAT(TOTALLIPIDS)'),
    (205, 'CARB', 'g', 'CARBOHYDRATE, TOTAL (BY DIFFERENCE)'),
    (269, 'TSUG', 'g', 'SUGARS, TOTAL'),
    (291, 'TDF', 'g', 'FIBRE, TOTAL DIETARY'),
    (303, 'FE', 'mg', 'IRON'),
    (307, 'NA', 'mg', 'SODIUM'),
    (606, 'FASAT', 'g', 'FATTY ACIDS, SATURATED, TOTAL'),
    (605, 'FATRN', 'g', 'FATTY ACIDS, TRANS, TOTAL'),
]
NUTRIENT_ORDER = [208, 203, 204, 205, 269, 291, 303, 307, 606, 605]

# FD_GRP_ID, FD_GRP_NME, FD_SUP_GRP_NME
GROUPS = [
    (1, 'Dairy and Egg Products', 'Milk and Alternatives'),
    (4, 'Fats and Oils', 'Oils and Fats'),
    (5, 'Poultry Products', 'Meat and Alternatives'),
    (7, 'Sausages and Luncheon Meats', 'Meat and Alternatives'),
    (9, 'Fruits and fruit juices', 'Vegetables and Fruit'),
    (10, 'Pork Products', 'Meat and Alternatives'),
    (11, 'Vegetables and Vegetable Products', 'Vegetables and Fruit'),
    (12, 'Nuts and Seeds', 'Meat and Alternatives'),
    (13, 'Beef Products', 'Meat and Alternatives'),
    (14, 'Beverages', 'Other'),
    (15, 'Finfish and Shellfish Products', 'Meat and Alternatives'),
    (16, 'Legumes and Legume Products', 'Meat and Alternatives'),
    (18, 'Baked Products', 'Grain Products'),
    (19, 'Sweets', 'Other'),
    (20, 'Cereals, Grains and Pasta', 'Grain Products'),
    (21, 'Fast Foods', 'Other'),
    (25, 'Snacks', 'Other'),
]

# FD_ID, L_FD_NME, FD_GRP_ID, FD_LABEL,
#   (kcal, protein, fat, carbohydrate, sugars, fibre, iron mg, sodium mg, saturated, trans) per 100 g,
#   [(measure name, grams)]
FOODS = [
    (1001, 'Apple, raw, with skin', 9, 'More Often',
     (52, 0.26, 0.17, 13.81, 10.39, 2.4, 0.12, 1, 0.03, 0), [('1 medium', 182), ('250ml, sliced', 116)]),
    (1002, 'Banana, raw', 9, 'More Often',
     (89, 1.09, 0.33, 22.84, 12.23, 2.6, 0.26, 1, 0.11, 0), [('1 medium', 118), ('250ml, sliced', 158)]),
    (1003, 'Orange, raw, all commercial varieties', 9, 'More Often',
     (47, 0.94, 0.12, 11.75, 9.35, 2.4, 0.10, 0, 0.02, 0), [('1 medium', 131)]),
    (1004, 'Strawberries, raw', 9, 'More Often',
     (32, 0.67, 0.30, 7.68, 4.89, 2.0, 0.41, 1, 0.02, 0), [('250ml, whole', 152), ('1 large', 18)]),
    (1005, 'Blueberries, raw', 9, 'More Often',
     (57, 0.74, 0.33, 14.49, 9.96, 2.4, 0.28, 1, 0.03, 0), [('250ml', 153)]),
    (1006, 'Orange juice, raw', 9, 'In Moderation',
     (45, 0.70, 0.20, 10.40, 8.40, 0.2, 0.20, 1, 0.02, 0), [('250ml', 263)]),
    (1101, 'Broccoli, raw', 11, 'More Often',
     (34, 2.82, 0.37, 6.64, 1.70, 2.6, 0.73, 33, 0.04, 0), [('250ml, chopped', 96), ('1 spear', 31)]),
    (1102, 'Carrot, raw', 11, 'More Often',
     (41, 0.93, 0.24, 9.58, 4.74, 2.8, 0.30, 69, 0.04, 0), [('1 medium', 61), ('250ml, chopped', 135)]),
    (1103, 'Potato, baked, flesh and skin', 11, 'More Often',
     (93, 2.50, 0.13, 21.15, 1.18, 2.2, 1.08, 10, 0.03, 0), [('1 medium (2-1/4" to 3-1/4" dia)', 173)]),
    (1104, 'Tomato, red, ripe, raw', 11, 'More Often',
     (18, 0.88, 0.20, 3.89, 2.63, 1.2, 0.27, 5, 0.03, 0), [('1 medium', 123), ('250ml, chopped', 190)]),
    (1105, 'Lettuce, romaine, raw', 11, 'More Often',
     (17, 1.23, 0.30, 3.29, 1.19, 2.1, 0.97, 8, 0.04, 0), [('250ml, shredded', 50)]),
    (1106, 'Spinach, raw', 11, 'More Often',
     (23, 2.86, 0.39, 3.63, 0.42, 2.2, 2.71, 79, 0.06, 0), [('250ml', 32)]),
    (1107, 'Potato chips, plain, salted', 25, 'Less Often',
     (536, 7.00, 34.60, 52.90, 0.30, 4.4, 1.60, 525, 3.40, 0), [('1 small bag', 28), ('10 chips', 20)]),
    (1201, 'Milk, partly skimmed, 2% M.F.', 1, 'More Often',
     (50, 3.30, 1.98, 4.80, 4.80, 0, 0.03, 47, 1.26, 0.07), [('250ml', 258)]),
    (1202, 'Cheese, cheddar', 1, 'In Moderation',
     (403, 24.90, 33.14, 1.28, 0.52, 0, 0.68, 621, 21.09, 1.0), [('50g', 50), ('1 slice', 28)]),
    (1203, 'Yogurt, plain, 2% M.F.', 1, 'More Often',
     (63, 5.25, 1.55, 7.04, 7.04, 0, 0.08, 70, 1.00, 0.05), [('175ml', 186)]),
    (1204, 'Egg, chicken, whole, hard-boiled', 1, 'More Often',
     (155, 12.58, 10.61, 1.12, 1.12, 0, 1.19, 124, 3.27, 0.03), [('1 large', 50)]),
    (1205, 'Ice cream, vanilla', 1, 'Less Often',
     (207, 3.50, 11.00, 23.60, 21.22, 0.7, 0.09, 80, 6.79, 0.3), [('125ml', 70)]),
    (1301, 'Chicken, broiler, breast, meat only, roasted', 5, 'More Often',
     (165, 31.02, 3.57, 0, 0, 0, 1.04, 74, 1.01, 0.03), [('75g', 75), ('1/2 breast', 86)]),
    (1302, 'Beef, ground, lean, pan-fried', 13, 'In Moderation',
     (250, 25.93, 15.41, 0, 0, 0, 2.60, 84, 5.89, 0.96), [('75g', 75), ('1 patty', 85)]),
    (1303, 'Ham, sliced, regular (approximately 11% fat)', 7, 'Less Often',
     (163, 16.60, 8.60, 3.83, 1.30, 0, 1.02, 1203, 2.90, 0), [('1 slice', 28)]),
    (1304, 'Pork, loin chop, lean, broiled', 10, 'More Often',
     (196, 28.70, 8.20, 0, 0, 0, 0.80, 60, 2.50, 0), [('75g', 75)]),
    (1401, 'Salmon, Atlantic, farmed, baked', 15, 'More Often',
     (206, 22.10, 12.35, 0, 0, 0, 0.34, 61, 2.50, 0), [('75g', 75)]),
    (1402, 'Tuna, light, canned in water, drained', 15, 'More Often',
     (116, 25.51, 0.82, 0, 0, 0, 1.53, 338, 0.23, 0), [('75g', 75), ('1 can', 165)]),
    (1501, 'Beans, kidney, red, mature seeds, boiled', 16, 'More Often',
     (127, 8.67, 0.50, 22.80, 0.32, 6.4, 2.94, 1, 0.07, 0), [('175ml', 133)]),
    (1502, 'Lentils, pink or red, boiled', 16, 'More Often',
     (116, 9.02, 0.38, 20.13, 1.80, 7.9, 3.33, 2, 0.05, 0), [('175ml', 148)]),
    (1503, 'Peanut butter, smooth', 16, 'In Moderation',
     (588, 25.09, 50.39, 19.56, 9.22, 6.0, 1.74, 426, 10.30, 0), [('15ml', 16), ('30ml', 32)]),
    (1504, 'Almonds, dried, unblanched', 12, 'In Moderation',
     (579, 21.15, 49.93, 21.55, 4.35, 12.5, 3.71, 1, 3.80, 0), [('60ml', 36), ('10 almonds', 12)]),
    (1601, 'Bread, whole wheat, commercial', 18, 'More Often',
     (252, 12.45, 3.50, 42.71, 4.34, 6.0, 2.52, 455, 0.74, 0), [('1 slice', 32)]),
    (1602, 'Bread, white, commercial', 18, 'In Moderation',
     (266, 7.64, 3.29, 50.61, 5.34, 2.4, 3.74, 490, 0.72, 0), [('1 slice', 29)]),
    (1701, 'Rice, white, long-grain, parboiled, enriched, cooked', 20, 'In Moderation',
     (130, 2.69, 0.28, 28.17, 0.05, 0.4, 1.20, 1, 0.08, 0), [('250ml', 174)]),
    (1702, 'Rice, brown, long-grain, cooked', 20, 'More Often',
     (112, 2.32, 0.83, 23.51, 0.35, 1.8, 0.53, 5, 0.17, 0), [('250ml', 206)]),
    (1703, 'Pasta, spaghetti, enriched, cooked', 20, 'In Moderation',
     (158, 5.80, 0.93, 30.86, 0.56, 1.8, 1.28, 1, 0.18, 0), [('250ml', 148)]),
    (1704, 'Cereal, oatmeal, cooked with water, no salt', 20, 'More Often',
     (71, 2.54, 1.52, 12.00, 0.27, 1.7, 0.90, 4, 0.30, 0), [('175ml', 176)]),
    (1801, 'Butter, salted', 4, 'Less Often',
     (717, 0.85, 81.11, 0.06, 0.06, 0, 0.02, 643, 51.37, 3.28), [('5ml', 5), ('15ml', 14)]),
    (1802, 'Oil, olive', 4, 'In Moderation',
     (884, 0, 100, 0, 0, 0, 0.56, 2, 13.81, 0), [('15ml', 14)]),
    (1901, 'Sugar, white, granulated', 19, 'Less Often',
     (387, 0, 0, 99.98, 99.80, 0, 0.05, 1, 0, 0), [('5ml', 4), ('15ml', 13)]),
    (1902, 'Soft drink, cola', 14, 'Less Often',
     (37, 0.07, 0.02, 9.56, 8.97, 0, 0.11, 4, 0, 0), [('1 can (355ml)', 370)]),
    (1903, 'Coffee, brewed', 14, 'Not Given',
     (1, 0.12, 0.02, 0, 0, 0, 0.01, 2, 0, 0), [('250ml', 250)]),
    (2001, 'Pizza, cheese, regular crust', 21, 'Less Often',
     (266, 11.39, 9.69, 33.33, 3.83, 2.3, 2.43, 598, 4.48, 0.3), [('1 slice', 107)]),
]


def main():
    out = os.path.abspath(OUT)
    if os.path.exists(out):
        os.remove(out)
    con = sqlite3.connect(out)
    c = con.cursor()
    c.executescript('''
        CREATE TABLE FOOD_GRP (FD_GRP_ID INTEGER PRIMARY KEY, FD_GRP_NME TEXT NOT NULL, FD_SUP_GRP_NME TEXT NOT NULL);
        CREATE TABLE FOOD_NM (FD_ID INTEGER PRIMARY KEY, FD_GRP_ID INTEGER NOT NULL REFERENCES FOOD_GRP(FD_GRP_ID),
                              L_FD_NME TEXT NOT NULL, FD_LABEL TEXT NOT NULL);
        CREATE TABLE NT_NM (NT_ID INTEGER PRIMARY KEY, NT_SYM TEXT NOT NULL, UNIT TEXT NOT NULL, NT_NME TEXT NOT NULL);
        CREATE TABLE NT_AMT (FD_ID INTEGER NOT NULL, NT_ID INTEGER NOT NULL, NT_VALUE REAL NOT NULL,
                             PRIMARY KEY (FD_ID, NT_ID));
        CREATE TABLE MEASURE (MSR_ID INTEGER PRIMARY KEY, MSR_NME TEXT NOT NULL UNIQUE);
        CREATE TABLE CONV_FAC (FD_ID INTEGER NOT NULL, MSR_ID INTEGER NOT NULL, CONV_FAC REAL NOT NULL,
                               PRIMARY KEY (FD_ID, MSR_ID));
    ''')
    c.executemany('INSERT INTO FOOD_GRP VALUES (?,?,?)', GROUPS)
    c.executemany('INSERT INTO NT_NM VALUES (?,?,?,?)', NUTRIENTS)
    measures = {'100g': 1}
    for fd_id, name, grp, label, values, msrs in FOODS:
        c.execute('INSERT INTO FOOD_NM VALUES (?,?,?,?)', (fd_id, grp, name, label))
        for nt_id, value in zip(NUTRIENT_ORDER, values):
            c.execute('INSERT INTO NT_AMT VALUES (?,?,?)', (fd_id, nt_id, value))
        for msr_name, grams in msrs + [('100g', 100)]:
            if msr_name not in measures:
                measures[msr_name] = len(measures) + 1
            c.execute('INSERT INTO CONV_FAC VALUES (?,?,?)', (fd_id, measures[msr_name], round(grams / 100.0, 4)))
    c.executemany('INSERT INTO MEASURE VALUES (?,?)', [(i, n) for n, i in measures.items()])
    con.commit()
    c.execute('VACUUM')
    con.close()
    print('wrote %s: %d foods, %d measures' % (out, len(FOODS), len(measures)))


if __name__ == '__main__':
    main()
